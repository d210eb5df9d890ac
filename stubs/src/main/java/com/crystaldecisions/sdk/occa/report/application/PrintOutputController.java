/*
 * Unlike the Crystal Reports SDK, which renders the report before printing, this stub sends the
 * report file's raw bytes unrendered to the print service.
 */
package com.crystaldecisions.sdk.occa.report.application;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;

import com.crystaldecisions.sdk.occa.report.document.PrintReportOptions;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

/**
 * Stand-in for the Crystal Reports print engine (a renderer that can't be had here):
 * sends the opened report file's bytes to the javax.print service named in the options.
 */
public class PrintOutputController {

	private final byte[] content;

	PrintOutputController(byte[] content) {
		this.content = content;
	}

	public void printReport(PrintReportOptions options) throws ReportSDKException {
		PrintService service = null;
		for (PrintService s : PrintServiceLookup.lookupPrintServices(null, null)) {
			if (s.getName().equals(options.getPrinterName())) {
				service = s;
			}
		}
		if (service == null || content == null) {
			throw new ReportSDKException("No printer " + options.getPrinterName(), null);
		}
		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		attributes.add(new Copies(options.getNumberOfCopies()));
		attributes.add(options.getPaperSize().getMedia());
		attributes.add(new JobName(options.getJobTitle(), null));
		DocPrintJob job = service.createPrintJob();
		try {
			job.print(new SimpleDoc(content, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), attributes);
		} catch (PrintException e) {
			throw new ReportSDKException("Print failed", e);
		}
	}
}
