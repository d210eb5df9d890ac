package com.vellevan.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

	/**
	 * @return the current date as dd/MM/yyyy
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	/**
	 * @return the current time as HH:mm:ss
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/**
	 * @return the current date and time as dd/MM/yyyy HH:mm:ss
	 */
	public static String getCurrentDateTimeStandard() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
	}
}
