package com.jacob.com;

/**
 * Stand-in for Jacob's COM value (Word through COM can't be had here): holds one value.
 */
public class Variant {

	private final Object value;

	public Variant(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public Dispatch toDispatch() {
		return (Dispatch) value;
	}

	public int getInt() {
		return ((Number) value).intValue();
	}

	public boolean getBoolean() {
		return ((Boolean) value).booleanValue();
	}
}
