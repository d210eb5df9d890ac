package com.vellevan.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class FileUtil {
	
	public static boolean isExist(String path) {
		if (path != null)
			return new File(path).exists();
		else
			return false;
	}
	
	public static void copyFile(String src, String tgt) {
		if (src != null && tgt != null)
			copyFile(new File(src), new File(tgt));
	}
	
	public static void copyFile(String src, String tgt, boolean newerOnly) {
		if (src != null && tgt != null)
			copyFile(new File(src), new File(tgt), newerOnly);
	}
	
	public static void copyFile(File src, File tgt) {
		copyFile(src, tgt, false);
	}
	
	public static void copyFile(File src, File tgt, boolean newerOnly) {
		if (src != null && tgt != null) {
			if (newerOnly == false || (src.lastModified() > tgt.lastModified())) {
				moveFile(src, tgt, false);
			}
		}
	}
	
	public static void moveFile(String src, String tgt) {
		if (src != null && tgt != null)
			moveFile(new File(src), new File(tgt));
	}
	
	public static void moveFile(File src, File tgt) {
		if (src != null && tgt != null)
			moveFile(src, tgt, true);
	}
	
	private static void moveFile(File src, File tgt, boolean isMove) {
		try {
			FileUtils.copyFile(src, tgt, true);
			if (isMove)
				FileUtils.deleteQuietly(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean deleteFile(String path) {
		File file = new File(path);
		boolean success = false;
		try {
			success = file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	public static boolean mkdirs(String path) {
		File dir = new File(path);
		return dir.mkdirs();
	}
	
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory())
						deleteDirectory(file.getAbsolutePath());
					else
						file.delete();
				}
			}
		}
		
		return dir.delete();
	}
	
	public static void deleteSpecificFiles(String directory, String prefix, String extension) {
		File dir = new File(directory);
		File[] files = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				boolean boolPrefix = true;
				boolean boolExtension = true;
				
				if (prefix != null)
					boolPrefix = name.startsWith(prefix);
					
				if (extension != null)
					boolExtension = name.endsWith('.' + extension);

				return boolPrefix & boolExtension;
			}
		});
		
		if (files != null) {
			for (File file : files) {
				deleteFile(file.getAbsolutePath());
			}
		}
	}
	
    public static byte[] getBytesFromFile(String filePath) throws IOException {
        // Get the size of the file
        File file = new File(filePath);
    	InputStream is = new FileInputStream(file);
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
            throw new IOException("Could not completely read file "+file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }
    
    public static String getFileName(File file) {
    	return file.getName();
    }
    
    public static String getFileName(String path) {
    	return getFileName(new File(path));
    }

}
