package com.crystaldecisions.sdk.occa.report.application;

/**
 * Stand-in for the Crystal Reports print engine (a renderer that can't be had here): open flags.
 */
public class OpenReportOptions {
	public static final int _openAsReadOnly = 1;
}
