/*
 * Shared string constants: status codes for pass, fail and database error, plus user-facing
 * messages for failed append, modify or delete, empty results and denied access.
 */
package com.vellevan.constant;

public interface ConstantsErrorMessage {
	public static String RETURN_PASS	= "0";
	public static String RETURN_FAIL	= "-1";
	public static String RETURN_DB_ERROR= "-999";	

	public static String OK				= "";
	public static String FAIL_TO_APPEND	= "Fail to Append.";
	public static String FAIL_TO_MODIFY	= "Fail to Modify.";
	public static String FAIL_TO_DELETE	= "Fail to Delete.";
	public static String NO_RECORD_FOUND= "No record found.";
	public static String ACCESS_DENY= "Access Deny!";	
}
