package com.vellevan.util;

public class HKIDUtil {
	
	/**
	 * Calculate check digit for HKID (Hong Kong Identity Card)
	 *
	 * @param prefix - prefix 1-2 letters of the HK ID (EG. "A")
	 * @param serial - serial including only 6 digits <br>
	 * 					Remark: if serial is longer than 6 digits, the first 6 digits counted from left will be used. 
	 * @return check digit
	 */
	public static String checkDigit(String prefix, String serial) {
		final String prefixU = prefix.toUpperCase();
		long value = 0;
		if (prefixU.length() == 2) {
			value += (prefixU.charAt(0) - 55) * 9
							+ (prefixU.charAt(1) - 55) * 8;
		} else if (prefixU.length() == 1) {
			value += 324 + (prefixU.charAt(0) - 55) * 8;
		}

		// add value from first 6 digits of serial
		for (int i = 0; i < 6; i++) {
			value += Integer.parseInt(serial.substring(i, i + 1)) * (7 - i);
		}

		// calculate check digit
		final long reminder = (value % 11);
		final long valid_checkdigit = (11 - reminder);

		// Check if the digit is 10
		if (valid_checkdigit == 10) {
			return "";
		}
		// a remainder of 0 gives check digit 0
		if (valid_checkdigit == 11) {
			return "0";
		}
		return String.valueOf(valid_checkdigit);
	}

	/**
	 * Calculate check digit for HKID (Hong Kong Identity Card)
	 *
	 * @param hkid - HKID letters and 6 digits without check digit. Format sample: A123456 or AB123456
	 * @return check digit, or null if the length does not match
	 */
	public static String checkDigit(String hkid) {
		if (hkid != null) {
			if (hkid.length() == 8) {
				return checkDigit(hkid.substring(0, 2), hkid.substring(2));
			} else if (hkid.length() == 7) {
				return checkDigit(hkid.substring(0, 1), hkid.substring(1));
			}
		}

		return null;
	}

}
