package com.crystaldecisions.sdk.occa.report.lib;

/**
 * Stand-in for the Crystal Reports print engine (a renderer that can't be had here):
 * the error of opening or printing a report.
 */
public class ReportSDKException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportSDKException(String message, Throwable cause) {
		super(message, cause);
	}
}
