/*
 * Reads values from a servlet request, checking request parameters before request attributes, and
 * assembles date and time strings from separate parts when the combined value is absent.
 */
package com.vellevan.util;

import javax.servlet.http.HttpServletRequest;

public class ParserUtil {
	
	public static String getParameter(HttpServletRequest request, String label) {
		String returnValue = request.getParameter(label);
		if (returnValue == null) {
			// Only when no parameter exists is the attribute used; it must be a String or the cast
			// throws ClassCastException.
			returnValue = (String)request.getAttribute(label);
		}
		return returnValue;
	}

	public static String getDate(HttpServletRequest request, String label) {
		String returnValue = getParameter(request, label);
		
		// A combined value takes precedence; the parts are assembled only when it is missing.
		if (returnValue == null) {
			StringBuffer sqlStr = new StringBuffer();
			String date_yy = getParameter(request, label + "");
			String date_mm = getParameter(request, label + "");
			String date_dd = getParameter(request, label + "");
			String date_hh = getParameter(request, label + "");
			String date_mi = getParameter(request, label + "");
			
			// If year, month or day is missing or empty, the buffer stays empty and "" is returned
			// rather than null.
			if ((date_yy == null) || (date_yy.length() <= 0)) {
				
			} else if ((date_mm == null) || (date_mm.length() <= 0)) {
				
			} else if ((date_dd == null) || (date_dd.length() <= 0)) {
				
			} else {
				// Day and month of one character are zero-padded, e.g. day "5", month "3", year
				// "2020" give "05/03/2020"; hour "9" and minute "30" add " 9:30", with hour and
				// minute not padded.
				if (date_dd.length() == 1) {
					sqlStr.append("0");
				}
				sqlStr.append(date_dd);
				sqlStr.append("/");
				
				if (date_mm.length() == 1) {
					sqlStr.append("0");
				}

				sqlStr.append(date_mm);
				sqlStr.append("/");
				sqlStr.append(date_yy);
				
				if ((date_hh != null) && (date_hh.length() > 0)
						&& (date_mi != null) && (date_mi.length() > 0)) {
					sqlStr.append(" ");
					sqlStr.append(date_hh);
					sqlStr.append(":");
					sqlStr.append(date_mi);
				}				
			}
			returnValue = sqlStr.toString();
		}
		return returnValue;
	}

	public static String getTime(HttpServletRequest request, String label) {
		String returnValue = getParameter(request, label);
		
		if (returnValue == null) {
			StringBuffer sqlStr = new StringBuffer();
			String date_hh = getParameter(request, label + "");
			String date_mi = getParameter(request, label + "");
			
			// Both hour and minute must be present and non-empty; otherwise "" is returned.
			if ((date_hh != null) && (date_hh.length() > 0)
					&& (date_mi != null) && (date_mi.length() > 0)) {
				sqlStr.append(date_hh);
				sqlStr.append(":");
				sqlStr.append(date_mi);
			}				
	
			returnValue = sqlStr.toString();
		}
		return returnValue;
	}

}
