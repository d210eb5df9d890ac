package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

/**
 * Stand-in for Jacob's COM component (Word through COM can't be had here).
 */
public class ActiveXComponent extends Dispatch {

	public ActiveXComponent(String programId) {
	}

	public Variant getProperty(String name) {
		return Dispatch.get(this, name);
	}

	public void setProperty(String name, Variant value) {
		Dispatch.put(this, name, value);
	}

	public Variant invoke(String name, Variant[] args) {
		return Dispatch.call(this, name, (Object[]) args);
	}

	public static Variant call(Dispatch target, String name) {
		return Dispatch.call(target, name);
	}
}
