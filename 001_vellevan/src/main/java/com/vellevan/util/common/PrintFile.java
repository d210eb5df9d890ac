/*
 * Prints a report received as a stream on a chosen printer through the Crystal Reports SDK.
 * printFile sets the default locale, picks a print service by name, and can let the user override
 * it in a print dialog. For the crystalReport type it then copies the stream to a temporary file,
 * opens it and sends it to the printer with copies, paper size and collation set. All of this runs
 * on a new thread, so the caller gets true at once and failures show only in console output.
 */
package com.vellevan.util.common;

import com.crystaldecisions.sdk.occa.report.application.OpenReportOptions;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.document.PaperSize;
import com.crystaldecisions.sdk.occa.report.document.PaperSource;
import com.crystaldecisions.sdk.occa.report.document.PrintReportOptions;
import com.crystaldecisions.sdk.occa.report.document.PrinterDuplex;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.vellevan.applet.HKAHNHSApplet;

import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaSizeName;

public class PrintFile {
    
    private static final String A4_PAGE = "A4";
    private static final String A5_PAGE = "A5";
    
    @SuppressWarnings("deprecation")
    public static boolean printFile(final InputStream file, final String fileName, final String printerName,
            final int noOfCopies, final String paperSize, final String fileType, final String isSelectPrinter) {

        // Receives the RuntimeException that the task throws on failure, so errors end as a
        // printed message and never reach the caller.
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
               System.out.println("Uncaught exception: " + e);
            }
        };
        
        Runnable task = new Runnable() {
            public void run() {
                try {
                    final PrinterJob printerJob = PrinterJob.getPrinterJob();
                    
                    setDefaultLocale(Locale.UK);
            
                    PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, null);
                    
                    PrintRequestAttributeSet attrib = new HashPrintRequestAttributeSet();
                    PrintService printService = setPrinter(printerJob, printers, printerName);
                    setNoOfCopies(attrib, noOfCopies);
                    setPaperSize(attrib, paperSize);
            
                    // Boolean.parseBoolean means only "true", in any letter case, opens the
                    // dialog. Cancelling the dialog ends the task without printing.
                    if (Boolean.parseBoolean(isSelectPrinter)) {
                        if (printerJob.printDialog()) {
                            printService = printerJob.getPrintService();
                        } else {
                            return;
                        }
                    }
                    
                    // Any fileType other than crystalReport, in any letter case, fails the task.
                    if (fileType.equalsIgnoreCase("crystalReport")) {
                        System.out.println("Print Crystal Report......");
                        printCrystalReport(file, printService, fileName, noOfCopies, paperSize);
                    } else {
                        throw new RuntimeException();
                    }
                    
                } catch(Exception e) {
                    e.printStackTrace();
                    System.out.println("Uncaught exception: " + e);
                    throw new RuntimeException();
                }
            }
        };
        
        Thread printThread = new Thread(task);
        printThread.setUncaughtExceptionHandler(handler);
        printThread.start();
        
        // The result is fixed before any printing happens, so true only means the thread was
        // started.
        return true;
    }
    
    /**
     * The temporary folder must accept fileName, and the name needs at least four characters
     * because the job title drops the last four: "slip.rpt" becomes "slip.pdf".
     */
    @SuppressWarnings("deprecation")
    public static void printCrystalReport(final InputStream file, final PrintService printService, final String fileName, final int noOfCopies, final String paperSize) throws IOException, ReportSDKException {
        System.out.println("New Crystal Report......");
        OutputStream os;
        File tempFile;
        ReportClientDocument docCR;
        
        System.out.println(HKAHNHSApplet.TEMP_DIR + fileName);
        tempFile = new File(HKAHNHSApplet.TEMP_DIR + fileName);
        os = new FileOutputStream(tempFile);
        int count = 0;
        byte[] buffer = new byte[2048];
        // Copies in 2048-byte chunks until read signals the end of the stream. The caller's stream
        // is read to its end but is not closed here.
        while ((count = file.read(buffer)) > 0) {
           os.write(buffer, 0, count);
        }
        os.close();

        // Open a document.
        docCR = new ReportClientDocument();
        docCR.setReportAppServer(ReportClientDocument.inprocConnectionString);
        docCR.open(tempFile.getAbsolutePath(), OpenReportOptions._openAsReadOnly);

        // Set up the print options and print the document.
        PrintReportOptions options = new PrintReportOptions();
        options.setPrinterName(printService.getName());
        options.setJobTitle( fileName.substring(0, (fileName.length() - 4)) + ".pdf");
        options.setPrinterDuplex(PrinterDuplex.useDefault);
        options.setPaperSource(PaperSource.auto);
        // Only "A5", in any case, selects A5. Null, "A4" or any other value prints on A4.
        if (paperSize != null && A5_PAGE.equals(paperSize.toUpperCase())) {
            options.setPaperSize(PaperSize.paperA5);
        } else {
            // default A4
            options.setPaperSize(PaperSize.paperA4);
        }
        options.setNumberOfCopies(noOfCopies);
        options.setCollated(true);
        docCR.getPrintOutputController().printReport(options);
    
        // Close the document.
        docCR.close();
        
        // The temporary copy is removed only after printing succeeds. An exception in open or
        // print leaves it on disk.
        tempFile.delete();
    }

    /**
     * Compares names case-insensitively and accepts either the exact name or a print server path
     * that ends in a backslash plus that name, so "laser" matches "LASER" and "\\SERVER\LASER".
     * The loop does not stop at a match, so the last matching printer wins. When nothing matches,
     * the system default is used.
     */
    public static PrintService setPrinter(PrinterJob printJob,
            PrintService printers[], String printerName) {
        
        boolean foundPrinter = false;
        
        PrintService selectPrint = null;
        try {
            System.out.println("PrintFile: Selecting Printer");
            System.out.println("[PrintFile] Requested Printer: " + printerName.toUpperCase());

            for (int i = 0; i < printers.length; i++) {
                String name = printers[i].getName().toUpperCase();
                
                /**
                 * A printer name may appear both as a local printer and as a
                 * shared printer on a print server ("\\Print Server\myPrinter").
                 * Matched cases:
                 *     1. exact match of the name
                 *     2. print server path ending with "\" + the name
                 */
                System.out.println("[PrintFile] Printer: "+printerName.toUpperCase());
                if (name.equals(printerName.toUpperCase()) || 
                        (name.startsWith("\\\\") && name.endsWith("\\"+printerName.toUpperCase())) ) {
                    System.out.println("[PrintFile] Selected Printer: " + name);
                    foundPrinter = true;
                    selectPrint = printers[i];
                }
            }

            if (foundPrinter == false) {
                System.out.println("[PrintFile] Selected Default Printer");
                selectPrint = PrintServiceLookup.lookupDefaultPrintService();
            }
            
            printJob.setPrintService(selectPrint);
        } catch (Exception ex) {
            // A null printerName fails on toUpperCase before any choice is made. The method then
            // returns null, and the printer job keeps its previous service.
            ex.printStackTrace();
        }
        return selectPrint;
    }

    public static void setNoOfCopies(PrintRequestAttributeSet attrib,
            int noOfCopies) {
        attrib.add(new Copies(noOfCopies));
    }
    
    /**
     * Null and any value other than A4 or A5, in any case, add no media attribute.
     */
    public static void setPaperSize(PrintRequestAttributeSet attrib, String paperSize) {
        if (paperSize != null) {
            if (A5_PAGE.equals(paperSize.toUpperCase())) {
                attrib.add(MediaSizeName.ISO_A5);
            } else if (A4_PAGE.equals(paperSize.toUpperCase())) {
                attrib.add(MediaSizeName.ISO_A4);
            }
        }
    }
    
    /**
     * Calls setDefault inside doPrivileged so it runs with this class's permissions even when
     * less-privileged code is on the stack.
     */
    public static void setDefaultLocale(final Locale locale) {
        AccessController.doPrivileged(
            new PrivilegedAction<Object>() {
                public Object run() {
                    Locale.setDefault(locale);
                    return null; // nothing to return
                }
            });
    }

}
