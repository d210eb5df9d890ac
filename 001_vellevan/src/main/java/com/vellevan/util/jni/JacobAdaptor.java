/*
 * Opens report documents for editing through OtWordController instances and posts them back to the
 * server. openOTTmp copies a template, or reuses an earlier local copy, to
 * {HKAHNHS_OT_DIR}{drpid}.doc, registers the controller in the shared static list, then opens the
 * file, optionally filling values from a JSON string and saving. uploadDocument posts the current
 * file with its mode, destination, user, otlid and drpid as a multipart form, and closeDocument
 * discards the file instead; both take the controller out of the list. isOpened and
 * isOpenedWithSameName search that list to refuse a second open of the same report or file name.
 * The constructor prepares the directories and loads the native library, so an instance must exist
 * before any document is opened.
 */
package com.vellevan.util.jni;

import com.vellevan.applet.HKAHNHSApplet;
import com.vellevan.util.FileUtil;
import com.vellevan.util.common.DLLFromJARClassLoader;
import com.vellevan.util.common.HttpMultipartUtility;
import com.vellevan.util.jni.controller.OtWordController;
import com.vellevan.util.jni.model.OtWordDocumentObj;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class JacobAdaptor {

    /**
     * Controllers whose documents are open. The list is static, so every JacobAdaptor instance and
     * the static upload and close methods share it; openOTTmp adds an entry only once a local copy
     * exists.
     */
    static ArrayList<OtWordController> wcList = new ArrayList<OtWordController>();

    /**
     * These mode strings are stored on the document object, sent as the uploadOTFile form field,
     * and used by uploadDocument to pick its failure alert.
     */
    static String TEMPLATE_MODE = "TEMPLATE";
    static String REPORT_MODE = "REPORT";
    static String GENERATE_REPORT_MODE = "GENERATE_RPT";
    static String UPLOAD_REPORT_MODE = "UPLOAD_RPT";

    /**
     * HKAHNHS_OT_DIR is joined with backslashes, so every local report path contains one;
     * openOTTmp relies on this to tell a path from an error message returned by saveTpl2Local.
     */
    static String TEMP_DIR = System.getProperty("java.io.tmpdir");
    /** HKAHNHS Working Directory + OT Directory */
    static String HKAHNHS_OT_DIR = TEMP_DIR + "\\HKAHNHS\\OT\\";

    public JacobAdaptor() {
        this.init();
    }

    /**
     * Prepares the working directories and loads the Jacob library.
     */
    private void init() {
        try {
            // Runs before the library load so that leftover files matched by "jacob-" and "dll"
            // are cleared first; any failure, including the load itself, is only printed, so the
            // constructor still returns normally.
            deleteUnusedDLL();
            /** Check the temp directory exists */
            if (!FileUtil.isExist(TEMP_DIR)) {
                FileUtil.mkdirs(TEMP_DIR);
            }
            /** Check the HKAHNHS OT directory exists */
            if (!FileUtil.isExist(HKAHNHS_OT_DIR)) {
                FileUtil.mkdirs(HKAHNHS_OT_DIR);
            }
            new DLLFromJARClassLoader().loadLibraryJacob();
        } catch (Exception ex) {
            ex.printStackTrace();
            StackTraceElement ste[] = ex.getStackTrace();
            for (StackTraceElement stackTraceElement : ste) {
                System.out.println(stackTraceElement.toString());
            }
        }

    }

    /**
     * The cast means a JSON array or any other non-object value fails with ClassCastException.
     */
    private static JSONObject strToJSON(String str) {
        return (JSONObject) JSONValue.parse(str);
    }

    /**
     * java-js interface Open the Report
     *
     * @param drpid DRPID-TITLE
     * @param file LOCALTEMP: for the report already opened filename: for first
     * @return null on success, otherwise a message
     */
    public String openOTTmp(String drpid, String file) {
        return openOTTmp(drpid, file, false, null, false, null);
    }

    /**
     * Returns null on success or a message for the page. The steps run in order: refuse if a
     * report with this drpid is registered, copy the file locally, register the controller, start
     * the editor, then open. With bReplace the document is opened, values from ValueJSONStr are
     * replaced in the body and in the headers and footers, and the result is saved over the same
     * path and brought to the front; without it only openDocument runs, with its third argument
     * true.
     */
    public String openOTTmp(String drpid, String file, boolean bReplace, String ValueJSONStr, boolean bReadOnly, String user) {
        if (checkOpeningDoc()) {
            return "Please close the opened Word document.";
        }

        System.out.println("Open template:" + file + ", drpid=" + drpid);

        /** Check the same DRPID Report Opened? */
        if (this.isOpened(REPORT_MODE, null, drpid, null)) {
            return "The Report is opened.";
        }

        OtWordController wc = new OtWordController(this);
        OtWordDocumentObj wdo = wc.getWdo();
        wdo.setMode(REPORT_MODE); // new report
        wdo.setUser(user);

        try {

            /**
             * DRPID-TITLE.doc LOCALTEMP
             */
            String rptPath = saveTpl2Local(drpid, file);
            System.out.println("rptPath=" + rptPath);

            // Null, empty and the text "null" all count as failure; for example, a web path that
            // is not a regular file leaves both copyToFile and errorMessage null in saveTpl2Local,
            // so it returns null.
            if (rptPath == null || rptPath.equals("null") || rptPath.length() == 0) {
                return "Fail to get the report.";
            }

            // A real path always contains the backslashes of HKAHNHS_OT_DIR, so a result without
            // one, such as "Processing report no long exists.", is a message and is passed back to
            // the caller as is.
            if (rptPath.indexOf("\\") == -1) { // Warning
                // Message here
                return rptPath;
            }

            // The controller is registered before the editor starts so that later opens already
            // see it; the catch below removes it again and quits the controller, so a failed open
            // leaves no entry.
            wcList.add(wc);
            // Initialize Word

            wc.initWordApp();

            System.out.println("wc openDocument replaceWord=" + bReplace + ", valueJSONStr=" + ValueJSONStr);
            if (bReplace == true) {
                // replace text
                JSONObject jsonObject = this.strToJSON(ValueJSONStr);

                wc.openDocument(rptPath, bReadOnly, false, !bReadOnly);

                wc.replace(jsonObject);

                wc.replaceTextInHeaderFooter(jsonObject);

                // Saving over rptPath makes the replaced values part of the file that a later
                // upload sends.
                wc.saveFileAs(rptPath);
                wc.setWordAppVisible(true);
                wc.showAppOnTop();

            } else {
                wc.openDocument(rptPath, bReadOnly, true, !bReadOnly);
            }

        } catch (Exception e) {
            e.printStackTrace();
            StackTraceElement ste[] = e.getStackTrace();
            for (StackTraceElement stackTraceElement : ste) {
                System.out.println(stackTraceElement.toString());
            }
            wcList.remove(wc);
            wc.quit();
            return "Error opening report.";
        }

        return null;
    }

    /**
     * The return inside finally means this method never throws: any exception from the try,
     * checked or not, ends with the current result (false unless already set). The controller is
     * always unregistered; the local file is deleted only once the upload succeeded, so a failed
     * upload keeps the user's edits.
     */
    public static boolean uploadDocument(OtWordController controller, OtWordDocumentObj wdo, boolean releaseWord) {
        System.out.println("DEBUG JA upload");
        boolean result = false;
        String url = HKAHNHSApplet.baseUrl + "attachmentupload";
        HttpMultipartUtility multipart;
        String filename = FileUtil.getFileName(wdo.getCurrentDocPath());

        try {
            multipart = new HttpMultipartUtility(url);

            multipart.addFormField("uploadOTFile", wdo.getMode());

            multipart.addFormField("destPath", wdo.getDestinationPath()); // The upload path
            multipart.addFormField("user", wdo.getUser());
            multipart.addFormField("otlid", wdo.getOtlid());
            multipart.addFormField("drpid", wdo.getDrpid());

            // add a file part
            multipart.addFilePart(filename, new File(wdo.getCurrentDocPath()));

            System.out.println("Starting upload.......");
            System.out.println("File Name: " + filename);
            System.out.println("File Path: " + wdo.getCurrentDocPath());
            System.out.println("The Mode: " + wdo.getMode());
            // finish() returns the response as a list of lines; only the first line is parsed, and
            // it must be a JSON object.
            List<String> responseArr = multipart.finish();

            // JSON parser object to parse the server response
            JSONObject jsonObject = strToJSON(responseArr.get(0));

            String finish_state = (String) jsonObject.get("state");
            System.out.println("The Finish state: " + finish_state);

            // Only a state equal to "OK", ignoring case, counts as success; a missing or different
            // state shows an alert only in TEMPLATE and REPORT modes.
            if (finish_state != null && finish_state.equalsIgnoreCase("OK")) {
                result = true;
            } else {
                if (wdo.getMode().equals(TEMPLATE_MODE)) {
                    HKAHNHSApplet.jsAlertMsg("Update Template Fail.");
                } else if (wdo.getMode().equals(REPORT_MODE)) {
                    HKAHNHSApplet.jsAlertMsg("Update Report Fail.");
                } else if (wdo.getMode().equals(GENERATE_REPORT_MODE) || wdo.getMode().equals(UPLOAD_REPORT_MODE)) {
                    // no alert for report generation or upload
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            removeController(controller);
            if (releaseWord) {
                controller.releaseResource();
            }
            boolean deleted = result && FileUtil.deleteFile(wdo.getCurrentDocPath());
            System.out.println("Delete the local temp file: " + deleted);
            return result;
        }
    }

    /**
     * Unlike uploadDocument, this always releases the controller's resources and deletes the local
     * copy, so changes that were never uploaded are lost; it returns whether the delete succeeded.
     */
    public static boolean closeDocument(OtWordController controller, OtWordDocumentObj wdo) {
        removeController(controller);
        controller.releaseResource();
        return FileUtil.deleteFile(wdo.getCurrentDocPath());
    }

    /**
     * ArrayList.remove(Object) drops the first equal entry and does nothing when none is present,
     * so a second call for the same controller is harmless.
     */
    public static void removeController(OtWordController controller) {
        wcList.remove(controller);
    }

    /**
     * Copies the template to the local OT directory.
     *
     * @return the local path, or an error message
     */
    private String saveTpl2Local(String drpid, String path) {
        File copyToFile = null;
        String errorMessage = null;
        String fileName = null;
        System.out.println("--saveTpl2Local--");
        System.out.println("path=" + path);
        try {
            // LOCALTEMP reopens a report whose copy should already be in the OT directory; nothing
            // is copied, and the existing file must still be there.
            if ("LOCALTEMP".equals(path)) { // open report in processing

                // {HKAHNHS_OT_DIR}{drpid}.doc
                path.replace("LOCALTEMP", HKAHNHS_OT_DIR + drpid + ".doc");

                copyToFile = getOTFile(drpid);
                System.out.println("local temp path=" + copyToFile.getAbsolutePath());
                if (!copyToFile.isFile()) {
                    copyToFile = null;
                    errorMessage = "Processing report no long exists.";
                    System.out.println("processing rpt in local temp not exist");
                }

            } else {// web template
                // Any other value is treated as a local template file path; if it is not a regular
                // file, both results stay null and the caller reports failure.
                File tmpFile = new File(path);
                System.out.println("tmpFile.isFile()=" + tmpFile.isFile());

                if (tmpFile.isFile()) { // local temp template exist

                    // {HKAHNHS_OT_DIR}{drpid}.doc
                    copyToFile = getOTFile(drpid);

                    fileName = copyToFile.getName();

                    // If a registered document has the same file name, compared ignoring case, the
                    // copy is skipped and the message is returned instead of a path.
                    if (isOpenedWithSameName(fileName)) {
                        fileName = "\"" + fileName + "\"";
                        errorMessage = "Same file name " + fileName + " is opened. Please CLOSE it.";
                        copyToFile = null; // make not open yet
                    } else {
                        System.out.println("copyFile from " + tmpFile.getAbsolutePath() + " to " + copyToFile.getAbsolutePath() + "...");
                        FileUtil.copyFile(tmpFile, copyToFile, false);
                        System.out.println("copyFile complete");
                    }

                }

            }

        } catch (Exception e) {
            // Any exception, including the IOException from getOTFile for a drpid that resolves
            // outside the OT directory, becomes the returned message.
            e.printStackTrace();
            errorMessage = e.getMessage();
            copyToFile = null;
        } finally {
            System.out.println("return: " + ((copyToFile != null) ? copyToFile.getAbsolutePath() : errorMessage));
        }

        return (copyToFile != null) ? copyToFile.getAbsolutePath() : errorMessage;
    }

    /**
     * Returns {HKAHNHS_OT_DIR}{drpid}.doc, which must lie inside the OT directory.
     */
    private static File getOTFile(String drpid) throws IOException {
        File file = new File(HKAHNHS_OT_DIR + drpid + ".doc");
        // The separator is appended so that a sibling directory whose name only starts with the OT
        // directory's name fails the check; a drpid such as "..\x" resolves one level up and
        // throws.
        String base = new File(HKAHNHS_OT_DIR).getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid report: " + drpid);
        }
        return file;
    }

    /**
     * Check any document is opening; currently always false
     *
     * @return false
     */
    public boolean checkOpeningDoc() {
        return false;
    }

    /**
     * Compare the OTLID and DRPID are same to know the Report is opened or not
     *
     * @param mode
     * @param otlid
     * @param drpid
     * @param user
     * @return
     */
    public boolean isOpened(String mode, String otlid, String drpid, String user) {
        // Only REPORT mode is ever matched, so any other mode returns false; the match itself is
        // the three-argument equals on the document object.
        for (Iterator iterator = wcList.iterator(); iterator.hasNext();) {
            OtWordController wc = (OtWordController) iterator.next();
            OtWordDocumentObj wdo = wc.getWdo();
            System.out.println("wdo is null...." + (wdo == null));
            if (mode.equals(REPORT_MODE)) {
                System.out.println("checking report....");
                if (wdo.equals(otlid, drpid, user)) {
                    System.out.println("opened report....");
                    return true;
                }
            }
        }
        System.out.println("not opening....");
        return false;
    }

    public boolean isOpenedWithSameName(String fileName) {
        System.out.println("fileName: " + fileName);

        String tmpFName;
        for (Iterator iterator = wcList.iterator(); iterator.hasNext();) {
            OtWordController wc = (OtWordController) iterator.next();
            tmpFName = FileUtil.getFileName(wc.getWdo().getCurrentDocPath());
            System.out.println("tmpFName: " + tmpFName);
            // Only bare file names are compared, ignoring case, so documents in different
            // directories that share a name also count as a match.
            if (fileName.equalsIgnoreCase(tmpFName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Delete the not used jacob file in parent dir
     */
    private void deleteUnusedDLL() {
        // The search runs in the parent of java.io.tmpdir, not in the temp directory itself.
        FileUtil.deleteSpecificFiles(new File(TEMP_DIR).getParentFile().getAbsolutePath(), "jacob-", "dll");
    }
}
