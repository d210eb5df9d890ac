/*
 * Static helpers for local file handling, copying to SMB network shares through jCIFS, image
 * encoding and file-type checks. The local copy and move overloads drop null paths, then all reach
 * one private routine that copies with Commons IO, keeping the modification date, and may delete
 * the source; that routine logs and swallows any error. The two share methods authenticate with
 * NTLM, pick a free name by adding a counter when asked, create the remote folder if needed, and
 * stream bytes in 1 KB blocks from a local file or from in-memory data. The other members delete,
 * list, read or name local files.
 */
package com.vellevan.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.xml.bind.DatatypeConverter;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class FileUtil {
	/**
	 * check if the file exists
	 * 
	 * @param sourceFileStr
	 *            file location path
	 * @return boolean if the file exists
	 */
	public static boolean isExist(String sourceFileStr) {
		// A null path gives false rather than an exception.
		if (sourceFileStr != null) {
			File sourceFile = new File(sourceFileStr);
			return sourceFile.exists();
		}
		return false;
	}

	/**
	 * Copy file without check modification date
	 * 
	 * @param sourceFileStr
	 *            source path
	 * @param destFileStr
	 *            destination path
	 */
	public static void copyFile(String sourceFileStr, String destFileStr) {
		// If either path is null, nothing is copied and the caller is not told.
		if (sourceFileStr != null && destFileStr != null) {
			copyFile(new File(sourceFileStr), new File(destFileStr));
		}
	}

	/**
	 * Copy file
	 * 
	 * @param sourceFileStr
	 *            source path
	 * @param destFileStr
	 *            destination path
	 * @param checkDate
	 *            set to true to compare the modification date of 2 files
	 */
	public static void copyFile(String sourceFileStr, String destFileStr,
			boolean checkDate) {
		if (sourceFileStr != null && destFileStr != null) {
			copyFile(new File(sourceFileStr), new File(destFileStr), checkDate);
		}
	}

	public static void copyFile(File sourceFile, File destFile) {
		copyFile(sourceFile, destFile, false);
	}

	/**
	 * Copy file
	 * 
	 * @param sourceFile
	 *            source path
	 * @param destFile
	 *            destination path
	 * @param checkDate
	 *            set to true to compare the modification date of 2 files
	 */
	public static void copyFile(File sourceFile, File destFile,
			boolean checkDate) {
		if (sourceFile != null && destFile != null) {
			// File.lastModified is 0 for a missing file, so with checkDate an existing source is
			// always copied onto an absent destination; otherwise it is copied only when strictly
			// newer.
			if (!checkDate
					|| sourceFile.lastModified() > destFile.lastModified()) {
				// Copying reuses the move routine with source deletion turned off.
				moveFile(sourceFile, destFile, false);
			}
		}
	}

	/**
	 * Move file
	 * 
	 * @param sourceFileStr
	 *            source path
	 * @param destFileStr
	 *            destination path
	 */
	public static void moveFile(String sourceFileStr, String destFileStr) {
		if (sourceFileStr != null && destFileStr != null) {
			moveFile(new File(sourceFileStr), new File(destFileStr));
		}
	}

	/**
	 * Move file
	 * 
	 * @param sourceFile
	 *            source path
	 * @param destFile
	 *            destination path
	 */
	public static void moveFile(File sourceFile, File destFile) {
		if (sourceFile != null && destFile != null) {
			moveFile(sourceFile, destFile, true);
		}
	}

	private static void moveFile(File sourceFile, File destFile,
			boolean deleteSourceFile) {
		try {
			// The true flag keeps the source's modification date on the copy, so later
			// date-checked copies compare like with like.
			FileUtils.copyFile(sourceFile, destFile, true);

			// The source is deleted only after the copy returns without an exception; because
			// every exception is caught below, callers cannot tell whether the copy or the delete
			// failed.
			if (deleteSourceFile) {
				FileUtils.deleteQuietly(sourceFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String moveFileLinuxToWin(String sourceFilePath, String destFilePath, String username, String password, boolean deleteSourceFile, boolean renameIfExists)
			throws IOException {

		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication("",
				username, password);

		SmbFile smbFile = null;
		SmbFile smbFolder = null;
		File sourceFile = null;
		// getFullPath keeps the trailing separator, so a file name can be appended straight to it
		// when building a renamed path.
		String destFullPath = FilenameUtils.getFullPath(destFilePath);
		String finalDestFilePath = destFilePath;

		// Backslashes become forward slashes because SmbFile expects URL-style paths.
		smbFile = new SmbFile("" + destFilePath.replace("\\", "/"), auth);
		smbFolder = new SmbFile("" + destFullPath.replace("\\", "/"), auth);

		sourceFile = new File(sourceFilePath);
		
		if (renameIfExists && smbFile.exists()) {
			String destFileName = FilenameUtils.getBaseName(destFilePath);
			String destFileExt = FilenameUtils.getExtension(destFilePath);
			
			// The counter starts at 1 and grows until a free name is found, e.g. dir/report.pdf
			// taken gives dir/report(1).pdf, and if that is taken too, dir/report(2).pdf; a name
			// without extension gets no trailing dot.
			for (int i = 1; smbFile.exists();) {
				finalDestFilePath = destFullPath + destFileName + "(" + (i++) + ")" + (destFileExt.isEmpty()?"":("."+destFileExt));
				smbFile = new SmbFile("" + finalDestFilePath.replace("\\", "/"), auth);
			}
		}
		
		System.out.println(DateTimeUtil.getCurrentDateTimeStandard()
				+ " [FileUtil] moveFileLinuxToWin final dest smbFile=" + smbFile.getPath()
				+ ", sourceFilePath=" + sourceFilePath
				+ ", deleteSourceFile=" + deleteSourceFile
				+ ", renameIfExists=" + renameIfExists
				);

		// An IOException from the copy propagates, so the source is never deleted after a failed
		// copy.
		copyFileLinuxToWin(smbFile, smbFolder, new File(sourceFilePath));
		
		if (deleteSourceFile) {
			FileUtils.deleteQuietly(sourceFile);
		}
		
		// The returned path keeps the caller's separators and includes any counter suffix, so
		// callers learn the name that was actually written.
		return finalDestFilePath;
	}

	private static void copyFileLinuxToWin(SmbFile dest, SmbFile path, File source)
			throws IOException {

		InputStream input = null;
		SmbFileOutputStream output = null;

		// The remote folder, including any missing parents, is created before the output stream is
		// opened.
		if (!path.exists()) {
			path.mkdirs();
		}

		// The input is opened before the try block, so the finally block only runs, and closes it,
		// once it exists; it also closes the output when opening or writing it fails.
		input = new FileInputStream(source);
		try {
			output = new SmbFileOutputStream(dest);
			byte[] buf = new byte[1024];
			int bytesRead;
			// read returns -1 at end of stream, which ends the loop.
			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}
		} finally {
			input.close();
			if (output != null) {
				output.close();
			}
		}
	}

	@SuppressWarnings("unused")
	private static void copyFileWinToLinux(SmbFile source, File path, File dest)
			throws IOException {

		SmbFileInputStream input = null;
		OutputStream output = null;

		// Reads a share file into a local file, first creating the local folder.
		path.mkdirs();

		input = new SmbFileInputStream(source);
		output = new FileOutputStream(dest);
		byte[] buf = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buf)) > 0) {
			output.write(buf, 0, bytesRead);
		}
		input.close();
		output.close();
	}
	
	/**
	 * Same naming and folder handling as moveFileLinuxToWin, but the content comes from memory and
	 * nothing is deleted afterwards.
	 */
	public static String moveBinaryLinuxToWin(String base64, byte[] data, String destFilePath, String username, String password,
			boolean renameIfExists)
			throws IOException {

		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication("",
				username, password);

		SmbFile smbFile = null;
		SmbFile smbFolder = null;
		String destFullPath = FilenameUtils.getFullPath(destFilePath);
		
		String finalDestFilePath = destFilePath;

		smbFile = new SmbFile("" + destFilePath.replace("\\", "/"), auth);
		smbFolder = new SmbFile("" + destFullPath.replace("\\", "/"), auth);
		
		if (renameIfExists && smbFile.exists()) {
			String destFileName = FilenameUtils.getBaseName(destFilePath);
			String destFileExt = FilenameUtils.getExtension(destFilePath);
			
			for (int i = 1; smbFile.exists();) {
				finalDestFilePath = destFullPath + destFileName + "(" + (i++) + ")" + (destFileExt.isEmpty()?"":("."+destFileExt));
				smbFile = new SmbFile("" + finalDestFilePath.replace("\\", "/"), auth);
			}
		}

		System.out.println(DateTimeUtil.getCurrentDateTimeStandard()
				+ " [FileUtil] moveBase64LinuxToWin final dest smbFile=" + smbFile.getPath()
				+ ", smbFolder=" + smbFolder.getPath()
				+ (base64==null?"":(", sourceBase64 length=" + base64.length()))
				+ (data==null?"":(", data length=" + data.length))
				+ ", renameIfExists=" + renameIfExists
				);
		
		copyBinaryLinuxToWin(smbFile, smbFolder, base64, data);
		
		return finalDestFilePath;
	}
	
	private static void copyBinaryLinuxToWin(SmbFile dest, SmbFile path, String base64, byte[] data)
			throws IOException {

		SmbFileOutputStream output = null;
		byte[] imageBytes = null;
		
		// Base64 text wins when given; raw data is used only when base64 is null, so at least one
		// of them must be non-null.
		if (base64 != null) {
			imageBytes = DatatypeConverter.parseBase64Binary(base64);
		} else {
			imageBytes = data;
		}
		ByteArrayInputStream input = new ByteArrayInputStream(imageBytes);
			
		if (!path.exists()) {
			path.mkdirs();
		}

		output = new SmbFileOutputStream(dest);
		try {
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}
		} finally {
			input.close();
			output.close();
		}
	}

	public static byte[] convertBufferedImageToByteA(BufferedImage bufferedImg, String fileExt) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A null extension falls back to JPEG; the extension string is passed to ImageIO as the
		// format name.
		ImageIO.write(bufferedImg, fileExt==null?"jpg":(fileExt), baos);
		baos.flush();
		// If ImageIO has no writer for the format it writes nothing, and this array is then empty.
		byte imageInByte[] = baos.toByteArray();
		baos.close();
		return imageInByte;
	}

	public static boolean isVideo(String fName) {
		if (fName != null) {
			// Lowercasing first makes the suffix test case-insensitive; a null name gives false.
			fName = fName.toLowerCase();
			if (fName.endsWith(".avi") || fName.endsWith("")
					|| fName.endsWith("") || fName.endsWith("")
					|| fName.endsWith(".mpeg") || fName.endsWith("")
					|| fName.endsWith("") || fName.endsWith("")
					|| fName.endsWith(".ogg"))
				return true;
		}

		return false;
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		boolean success = false;
		try {
			// File.delete returns false rather than throwing for a missing or undeletable file;
			// the catch covers a security manager refusing access.
			success = file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	public static boolean mkdirs(String path) {
		File dir = new File(path);
		// Returns false when the directory already exists, not only on failure.
		return dir.mkdirs();
	}
	
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		
		if (dir.exists()) {
			// listFiles is null when the path is not a directory or cannot be read, so a plain
			// file skips the loop and is deleted directly below.
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					// Children are removed depth-first because File.delete fails on a non-empty
					// directory; only the final delete's result is returned.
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
				
				// A null prefix or extension imposes no condition, so both null deletes every
				// entry in the directory.
				if (prefix != null)
					boolPrefix = name.startsWith(prefix);
					
				// The extension is given without its dot, e.g. prefix "tmp_" and extension "log"
				// match tmp_a.log but not tmp_a.txt.
				if (extension != null)
					boolExtension = name.endsWith('.' + extension);

				return boolPrefix & boolExtension;
			}
		});
		
		// listFiles gives null when the directory does not exist, in which case nothing is
		// deleted.
		if (files != null) {
			for (File file : files) {
				deleteFile(file.getAbsolutePath());
			}
		}
	}
	
    public static byte[] getBytesFromFile(String filePath) throws IOException {
        // Get the size of the file
        File file = new File(filePath);
    	// The stream is opened before the try, so the finally below always has a stream to close.
    	InputStream is = new FileInputStream(file);
        try {
            long length = file.length();

            // Create the byte array to hold the data
            byte[] bytes = new byte[(int)length];

            // Read in the bytes
            int offset = 0;
            int numRead = 0;
            while (offset < bytes.length
                   && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                // A single read may return fewer bytes than asked, so the loop keeps reading until
                // the array is full or the stream ends.
                offset += numRead;
            }

            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                // A stream that ended early, e.g. a file that shrank while being read, is reported
                // instead of returning a partly filled array.
                throw new IOException("Could not completely read file "+file.getName());
            }

            return bytes;
        } finally {
            // Close the input stream, also when the read fails
            is.close();
        }
    }
    
    public static String getFileName(File file) {
    	return file.getName();
    }
    
    public static String getFileName(String path) {
    	return getFileName(new File(path));
    }

	public static File getFile(String path) {
		return new File(path);
	}
}
