/*
 * Holds one shared, initially empty list of ReportableListObject.
 */
package com.vellevan.constant;

import java.util.ArrayList;

import com.vellevan.web.common.ReportableListObject;

public interface ConstantsVariable {
	public static ArrayList<ReportableListObject> EMPTY_ARRAYLIST = new ArrayList<ReportableListObject>();
}
