package com.jacob.com;

/**
 * Stand-in for Jacob's COM event sink (Word through COM can't be had here).
 */
public class DispatchEvents {

	public DispatchEvents(Dispatch source, Object sink, String programId) {
	}

	public void safeRelease() {
	}
}
