package com.vellevan.util.convert;

import com.vellevan.util.search.LuceneDocument;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;

/**
 *
 * Utility for converting documents to PDF.
 */
public class FileConvertor {

    /** The logger for this class. */
    protected static Log log = LogFactory.getLog(FileConvertor.class);

    /** The converter. */
    private static final String PDF_CONVERTER = "\"C:\\Program Files\\PDFCreator\\COM\\Windows Scripting Host\\VBScripts\\Convert2PDF.vbs\"";

    /** the filename of batch. */
    private static final String BATCH_FILENAME = "C:\\Convert2PDF.bat";

    /** The delete command. */
    private static final String DELETE_COMMAND = "del";


    /**
     * Creates the batch for converting all files in the specific folder. (initial)
     *
     * @param rootFolder the root folder
     */
    public static void createBatch(String rootFolder) {
        // The batch path is fixed and the file is truncated on each run, so every call replaces
        // the previous batch rather than adding to it.
        File batFile = new File(BATCH_FILENAME);
        PrintWriter out;
        try {
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(batFile, false))));

            // Walks the whole tree before closing the writer; the batch must be complete on disk
            // before it is started.
            addFile(new File(rootFolder), out);

            out.close();

            // Returns as soon as the batch is started; conversion and deletion continue on another
            // thread after this method ends.
            runDosPrompt();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the batch for converting all files in the specific folder. (for recursive loop)
     *
     * @param file the file or folder
     * @param out the out
     */
    private static void addFile(File file, PrintWriter out) {
        // Unreadable files and folders are skipped without logging, along with everything beneath
        // them.
        if (file.canRead()) {
            if (file.isDirectory()) {
                String[] files = file.list();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        addFile(new File(file, files[i]), out);
                    }
                }
            } else {
                addFileList(file, out);
            }
        }
    }

    /**
     * Adds the file list.
     *
     * @param file the file
     * @param out the out
     */
    public static void addFileList(File file, PrintWriter out) {
        try {
            // The Lucene document is built only to test whether a parser exists for this file;
            // files it returns null for are never converted or deleted.
            Document doc = LuceneDocument.getDocument(file);
            if (doc != null) {
                // doc found
                createBatchContent(out, file.getAbsolutePath());
                // Exceptions are swallowed per file, so one bad file does not stop the rest of the
                // walk.
                log.info("convert " + file.getName() + " to pdf");
            } else {
                // doc not found
                log.info("skip convert " + file.getName() + " to pdf");
            }
        } catch (Exception e) {
        }
    }

    /**
     * To pdf.
     *
     * @param fileList the file list
     */
    public static synchronized void toPDF(Vector fileList) {
        // A null or empty list writes no batch and starts nothing.
        if (fileList == null || fileList.size() == 0) {
            return;
        }
        // The lock covers writing the batch and starting it, not the run itself, which goes on
        // after this method returns.
        try {
            File batFile = new File(BATCH_FILENAME);
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(batFile, false))));
            for (int i = 0; i < fileList.size(); i++) {
                // Each element must be a String path; any other type throws and the batch is left
                // unfinished and never started.
                createBatchContent(out, (String) fileList.get(i));
            }
            out.close();
            runDosPrompt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the batch content.
     *
     * @param out the out
     * @param filepath the filepath
     */
    public static void createBatchContent(PrintWriter out, String filepath) {
        try {

            // Each file yields two lines: the converter script call, then a delete of the same
            // path. Their order matters, because the source file is removed right after the
            // conversion call.
            out.print(PDF_CONVERTER);
            out.print(" ");
            // Quotes let paths with spaces pass as one batch argument.
            out.print("\"");
            out.print(filepath);
            out.println("\"");
            out.print(DELETE_COMMAND);
            out.print(" ");
            out.print("\"");
            out.print(filepath);
            out.println("\"");
            // PrintWriter does not throw on write errors, so the catch below will not see a failed
            // write.
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run the dos promp.
     */
    public static void runDosPrompt() {
        Thread t = new Thread() {
            public void run() {
                try {
                    // Standard output is read until the batch ends so the child does not block on
                    // a full pipe. Standard error is not read.
                    Process process = Runtime.getRuntime().exec(BATCH_FILENAME);
                    InputStreamReader ir = new InputStreamReader(process.getInputStream());
                    LineNumberReader input = new LineNumberReader(ir);
                    String line = null;
                    while ((line = input.readLine()) != null) {
                        System.out.println(line);
                    }
                    input.close();
                    process.getErrorStream().close();
                    process.getOutputStream().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Creates and runs the conversion batch for the given folder.
     *
     * @param arg arg[0] is the root folder
     */
    public static void main(String[] arg) {
        // At least one argument is required; with none this throws before anything is written.
        String rootFolder = arg[0];
        createBatch(rootFolder);
    }
}
