/*
 * Prints plain text on a Windows printer. It writes the text to greenCard.txt in the temp folder,
 * writes a batch file that runs print against the printer's localhost share, and runs that batch
 * with the text file as its argument. The printer name is checked and escaped before it goes into
 * the batch line. Both files are rewritten on each call and kept afterwards.
 */
package com.vellevan.util.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class PrintGreenCard extends PrintFile {
    static String TEMP_DIR = System.getProperty("java.io.tmpdir");
    
    /**
     * Returns false for a rejected name or a write failure. Once the files are written it returns
     * true, even if running the batch throws.
     */
    public static boolean print(String printerName, String deviceName, String text) {
        String batchPrinterName = toBatchQuotedText(printerName);
        if (batchPrinterName == null) {
            System.out.println("Invalid printer name");
            return false;
        }
        final File txtFile = new File(TEMP_DIR + "greenCard.txt");
        final File batFile = new File(TEMP_DIR + "greenCard.bat");
        
        BufferedWriter batBW = null;
        BufferedWriter txtBW = null;
        
        try {
            System.out.println("File exists: " +  txtFile.exists());
            if (!txtFile.exists()) {
                boolean created = txtFile.createNewFile();
                System.out.println("Data File create: " + created);
            }
            
            batFile.delete();
            boolean created = batFile.createNewFile();
            System.out.println("Bat File create: " + created);
                    
            // FileWriter without append truncates the text file, so only this call's text is
            // printed.
            txtBW = new BufferedWriter(new FileWriter(txtFile));
            txtBW.write(text);
                    
            batBW = new BufferedWriter(new FileWriter(batFile));
            batBW.append("@echo off\r\n");
            batBW.append("c:\r\n");
            batBW.append("cd\\\r\n");
            // The batch replaces %1 with its first argument, which is the text file path passed to
            // runProcess.
            batBW.append("print /d:\"\\\\localhost\\" + batchPrinterName + "\" %1");
            
            System.out.println("cmd: " + batFile.getPath() + " " + txtFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (batBW != null) batBW.close();
                if (txtBW != null) txtBW.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        AccessController.doPrivileged(
            new PrivilegedAction<Object>() {
                public Object run() {
                    try {
                        CommandProcesser.runProcess(batFile.getPath() + " " + txtFile.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                    return null; // nothing to return
                }
            });

        return true;
    }

    /**
     * Rejects names with a double quote, control characters or DEL, any of which would break the
     * quoted /d: argument. Each % is doubled so cmd does not expand it: "Lab%1" becomes "Lab%%1".
     * A null value becomes the text "null".
     */
    private static String toBatchQuotedText(String value) {
        String s = String.valueOf(value);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c < 0x20 || c == 0x7f) {
                return null;
            }
        }
        return s.replace("%", "%%");
    }
}
