package com.crystaldecisions.sdk.occa.report.application;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

/**
 * Stand-in for the Crystal Reports print engine (a renderer that can't be had here).
 * It renders nothing: open reads the report file, and the print output controller sends the
 * file's content as it is to the printer named in the print options.
 */
public class ReportClientDocument {

	public static final String inprocConnectionString = "inproc:jrc";

	private byte[] content;

	public void setReportAppServer(String server) {
	}

	public void open(String path, int options) throws ReportSDKException {
		try {
			content = Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			throw new ReportSDKException("Cannot open report " + path, e);
		}
	}

	public PrintOutputController getPrintOutputController() {
		return new PrintOutputController(content);
	}

	public void close() {
		content = null;
	}
}
