/*
 * Copies native libraries bundled as classpath resources onto disk and loads them into the JVM.
 * One path copies a named DLL into a folder the caller gives, keeps any copy already there, and
 * loads it on request. The other copies the JACOB library to a temporary file and hands it to
 * JACOB's loader through a system property. Both print the stack trace and return false on any
 * failure.
 */
package com.vellevan.util.common;

import com.jacob.com.LibraryLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DLLFromJARClassLoader {
    public boolean loadLibrary(String strPath, String name, boolean makePermanent) {
        return loadLibrary(strPath, name, name, makePermanent);
    }
    /**
     * preferredDLLName picks the resource inside the jar and loadingDLLName the file name on disk.
     * The method returns true whenever strPath is a directory, even when makePermanent is false
     * and nothing is loaded.
     */
    public boolean loadLibrary(String strPath, String preferredDLLName, String loadingDLLName, boolean makePermanent) {
        System.out.println("DDL loadLibrary preferredDLLName=" + preferredDLLName + ", destinationDLLName=" + loadingDLLName);
        try {
            File file = new File(strPath);
            if (file.isDirectory()) {
                file = new File(strPath + File.separator + loadingDLLName + ".dll");
                // An existing file is used as is, so the jar's copy never replaces a DLL already
                // on disk.
                if (!file.exists()) {
                    InputStream in = this.getClass().getResource("/" + preferredDLLName + ".dll")
                            .openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    for (int len = in.read(buf); len != -1; len = in.read(buf)) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    in.close();
                }

                if (makePermanent) {
                    System.out.println("  load:" + loadingDLLName + " at:" + strPath);
                    System.load(file.getAbsolutePath());
                }
                return true;
            } else {
                System.out.println("folder:" + strPath + " is not dir");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean loadLibraryJacob() {
        try {
            InputStream in = this.getClass().getResource("/" + LibraryLoader.getPreferredDLLName() + ".dll")
                    .openStream();
            File file = File.createTempFile(LibraryLoader.getPreferredDLLName(), ".dll");
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            for (int len = in.read(buf); len != -1; len = in.read(buf)) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            file.deleteOnExit();
            // The property is set before loadJacobLibrary so the loader finds the extracted
            // temporary copy. A missing resource makes getResource return null, which ends in the
            // catch and returns false.
            System.setProperty("jacob.dll.path", file.getPath());
            LibraryLoader.loadJacobLibrary();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
