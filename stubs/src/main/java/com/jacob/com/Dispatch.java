package com.jacob.com;

/**
 * Stand-in for Jacob's COM dispatch (Word through COM can't be had here).
 */
public class Dispatch {

	public static final int Method = 1;

	public String getProgramId() {
		return getClass().getSimpleName();
	}

	public static Variant get(Dispatch target, String name) {
		throw new UnsupportedOperationException(name);
	}

	public static void put(Dispatch target, String name, Object value) {
		throw new UnsupportedOperationException(name);
	}

	public static Variant call(Dispatch target, String name, Object... args) {
		throw new UnsupportedOperationException(name);
	}

	public static Variant invoke(Dispatch target, String name, int kind, Object[] args, int[] errors) {
		throw new UnsupportedOperationException(name);
	}
}
