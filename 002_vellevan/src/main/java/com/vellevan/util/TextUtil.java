package com.vellevan.util;

import java.util.regex.Pattern;

public class TextUtil {

	public static final String FIELD_SEPARATOR = "<FIELD/>";

	/**
	 * Split a row into its fields by "<FIELD/>".
	 */
	public static String[] split(String text) {
		return split(text, FIELD_SEPARATOR);
	}

	/**
	 * Split the text by the separator; a separator at the end closes the last value, so
	 * "a<FIELD/><FIELD/>" gives "a" and "".
	 */
	public static String[] split(String text, String separator) {
		if (text == null || text.length() == 0) {
			return new String[0];
		}
		String[] values = text.split(Pattern.quote(separator), -1);
		if (text.endsWith(separator)) {
			String[] closed = new String[values.length - 1];
			System.arraycopy(values, 0, closed, 0, closed.length);
			return closed;
		}
		return values;
	}

	/**
	 * Combine the values into a row, each value followed by "<FIELD/>".
	 */
	public static String combine(String[] values) {
		StringBuffer sb = new StringBuffer();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				sb.append(values[i]);
				sb.append(FIELD_SEPARATOR);
			}
		}
		return sb.toString();
	}

	public static Object[] stringArray2ObjectArray(String[] values) {
		Object[] objects = new Object[values.length];
		System.arraycopy(values, 0, objects, 0, values.length);
		return objects;
	}
}
