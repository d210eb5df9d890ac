/*
 * Static helpers over java.io.File that check existence, create directories, delete single files,
 * whole trees or files matching a pattern, and read a whole file into memory. Each method builds a
 * File from a path string. deleteSpecificFiles reuses deleteFile, and deleteDirectory calls itself
 * for subfolders.
 */
package com.vellevan.util.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public class FileController {
	
	public static boolean isExist(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		boolean flag = false;
		try {
			flag = file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Returning from finally gives false for any exception thrown by delete, after its
			// trace is printed.
			return flag;
		}
	}
	
	public static boolean mkdirs(String path) {
		File folder = new File(path);
		return folder.mkdirs();
	}
	
	/**
	 * Children are removed depth first so the folder is empty by the time it is deleted. The
	 * result is false when the path does not exist or any entry could not be removed.
	 */
	public static boolean deleteDirectory(String path) {
		File folder = new File(path);
		if (folder.exists()) {
            File[] files = folder.listFiles();
            if (null != files) {
                for (int i=0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i].getAbsolutePath());
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
		return folder.delete();
	}
	
	/**
	 * A null fileName or type drops that condition, so passing both as null deletes every entry.
	 * fileName "report" with type "pdf" matches "report_1.pdf" but not "report.pdfx". Matched
	 * directories are removed only if they are empty.
	 */
	public static void deleteSpecificFiles(String path, final String fileName, final String type) {
		
		File directory = new File(path);
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File f, String name) {
				boolean passed = true;
				if (fileName != null) {
					// must begin with this string
					passed &= name.startsWith(fileName);
				}
				if (type != null) {
					// must end with this extension
					passed &= name.endsWith("." + type);
				}
								
				return passed;
			}
		};
		
		File[] files = directory.listFiles(filter);
		if (files != null) {
			for (File file : files) {
				deleteFile(file.getAbsolutePath());
			}
		}
	}
	
	/**
	 * The array is sized from file.length() before reading. An empty file returns a zero-length
	 * array, and a stream that ends before the array is full raises IOException.
	 */
	public static byte[] getBytesFromFile(String path) throws IOException {
		File file = new File(path);
	    InputStream is = new FileInputStream(file);

	    // Get the size of the file
	    long length = file.length();

	    // Create the byte array to hold the data
	    byte[] bytes = new byte[(int)length];

	    // Read in the bytes
	    int offset = 0;
	    int numRead = 0;
	    while (offset < bytes.length
	           && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
	        offset += numRead;
	    }

	    // Ensure all the bytes have been read in
	    if (offset < bytes.length) {
	        is.close();
	        throw new IOException("Could not completely read file "+file.getName());
	    }

	    // Close the input stream and return bytes
	    is.close();
	    return bytes;
	}
	
	public static String getFileName(File f) {
		return f.getName();
	}
	
	public static String getFileName(String filePath) {
		return getFileName(new File(filePath));
	}
	
	public static File getFile(String filePath) {
		return new File(filePath);
	}
}
