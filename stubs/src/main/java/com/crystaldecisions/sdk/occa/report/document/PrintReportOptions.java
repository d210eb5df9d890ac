/*
 * Holds print options; duplex, paper source and collation are dropped here, unlike Crystal
 * Reports, which keeps them.
 */
package com.crystaldecisions.sdk.occa.report.document;

/**
 * Stand-in for the Crystal Reports print engine (a renderer that can't be had here): print options.
 */
public class PrintReportOptions {

	private String printerName;
	private String jobTitle;
	private int numberOfCopies = 1;
	private PaperSize paperSize = PaperSize.paperA4;

	public String getPrinterName() { return printerName; }
	public void setPrinterName(String printerName) { this.printerName = printerName; }
	public String getJobTitle() { return jobTitle; }
	public void setJobTitle(String jobTitle) { this.jobTitle = jobTitle; }
	public int getNumberOfCopies() { return numberOfCopies; }
	public void setNumberOfCopies(int numberOfCopies) { this.numberOfCopies = numberOfCopies; }
	public PaperSize getPaperSize() { return paperSize; }
	public void setPaperSize(PaperSize paperSize) { this.paperSize = paperSize; }
	public void setPrinterDuplex(PrinterDuplex duplex) { }
	public void setPaperSource(PaperSource source) { }
	public void setCollated(boolean collated) { }
}
