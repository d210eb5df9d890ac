package com.crystaldecisions.ReportViewer;

/**
 * Stand-in for a Crystal Reports viewer class, which the applet only preloads by name.
 */
public class ReportViewer {
}
