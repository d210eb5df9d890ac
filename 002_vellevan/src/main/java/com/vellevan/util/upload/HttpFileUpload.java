/*
 * Parses a multipart HTTP request with Commons FileUpload, saves each non-empty uploaded file into
 * a target folder, and publishes form fields and saved file names as request attributes.
 * toUploadFolder walks the parsed items in order, sets each field's last value as a plain
 * attribute, and gathers all of that field's values into a String array. It returns a Vector of
 * HTML message fragments for the caller to show.
 */
package com.vellevan.util.upload;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class HttpFileUpload {

	/**
	 * Failure type that carries the rejected file names; the outer catch in toUploadFolder lists
	 * each entry under a not-allowed heading.
	 */
	public class InvalidFileUploadException extends FileUploadException {

		private List invalidFileList;
		public List getInvalidFileList() {
			return invalidFileList;
		}
		
		public InvalidFileUploadException(List invalidFileList) {
			this.invalidFileList = invalidFileList;
		}
		
		public InvalidFileUploadException(String msg, List invalidFileList) {
			super(msg);
			this.invalidFileList = invalidFileList;
		}
		
	}
	
	public static boolean isMultipartContent(HttpServletRequest request) {
		return ServletFileUpload.isMultipartContent(request);
	}
	
	/**
	 * Same as the five-argument version, with UTF-8 used for part headers and for form field
	 * values.
	 */
	public static Vector toUploadFolder(HttpServletRequest request, String rootFolder, String tempFolder, String uploadFolder) {
    return toUploadFolder(request, rootFolder, tempFolder, uploadFolder, "UTF-8");
  }
  
	
	/**
	 * Upload file to a specified folder and return a message about
	 * reports, as well as setting Request Attribute
	 * @param request reference of the request
	 * @param tempFolder a temp folder that not need to backup (e.g. /home/was/autodownload/hkah/temp/)
	 * @param uploadFolder Target Folder (e.g.. /home/was/autodownload/ )
	 */
	public static Vector toUploadFolder(HttpServletRequest request, String rootFolder, String tempFolder, String uploadFolder, String fileNameEncoding)
	{
		FileUpload fileUpload = null;
		List fileItemsList = null;
		Vector fileUploadedMessage = new Vector();

		try {
			// Items of up to 4096 bytes stay in memory and larger ones are spooled to the temp
			// folder; mkdir creates only the last level of that path, and only if its parent
			// exists.
			DiskFileItemFactory diskFileItemFactory = new DiskFileItemFactory();
			diskFileItemFactory.setSizeThreshold(4096);

			File repositoryPath = new File(tempFolder);
			repositoryPath.mkdir();
			diskFileItemFactory.setRepository(repositoryPath);

			fileUpload = new FileUpload(diskFileItemFactory);
			// 100000 * 1024 = 102,400,000 bytes for the whole request; a larger request makes
			// parseRequest throw, and the outer catch reports it.
			fileUpload.setSizeMax(100000 * 1024);  //set maximum upload file = 100 Mbyte
			
			if ( fileNameEncoding != null ) {   // set the file name encoding 
				fileUpload.setHeaderEncoding(fileNameEncoding);
			}
			fileItemsList = fileUpload.parseRequest(request);

			Iterator it = fileItemsList.iterator();
			FileItem fileItem = null;
			String fieldname = null;
			String fieldvalue = null;
			File uploadedFile = null;
			Vector fieldValueList = null;
			Vector uploadedFileList = new Vector();
			HashMap keyPairArray = new HashMap();
			
      // A non-empty locationPath attribute replaces uploadFolder with rootFolder + locationPath,
      // so "/data" + "/x" gives "/data/x".
      String locationPath = (String) request.getAttribute("locationPath");
      if (locationPath != null && locationPath.length() > 0) {
        uploadFolder = rootFolder + locationPath;
			}
			new File(uploadFolder + "/").mkdir();
      

			while (it.hasNext()) {
				fileItem = (FileItem)it.next();
				fieldname = fileItem.getFieldName();
				fieldvalue =  null;
				
				if (fileItem.isFormField()) {
					fieldvalue = (fileNameEncoding != null ? fileItem.getString(fileNameEncoding) : fileItem.getString());
				} else if (fileItem.getName().length() > 0 && fileItem.getSize()>0) {
					try {
						fieldvalue = fileItem.getName();
						// Strips any client path: for C:\docs\a.txt the last separator is at index
						// 7, so the name becomes a.txt; a bare name gives max(-1, -1) + 1 = 0 and
						// stays whole.
						fieldvalue = fieldvalue.substring(Math.max(fieldvalue.lastIndexOf('/'), fieldvalue.lastIndexOf('\\')) + 1);

						uploadedFile = new File(uploadFolder + "/" + fieldvalue);
						fileItem.write(uploadedFile);

						uploadedFileList.add(uploadedFile.getName());
						fileUploadedMessage.add("<font color=\"blue\">Upload " + escapeHtml(uploadedFile.getName()) + " succeed.</font><br>");
					} catch (Exception ex) {
						fileUploadedMessage.add("<font color=\"red\">Upload " + escapeHtml(uploadedFile.getName()) + " fail.</font><br>");
						ex.printStackTrace();
						// Cleared so that a failed file sets no request attribute.
						fieldvalue = null;
					}
				}
        
        // Example: two fields named tag with values a and b leave attribute tag = b and
        // tag_StringArray = {a, b}; for a file field the value is the saved file name.
        if (fieldvalue != null) {
          request.setAttribute(fieldname, fieldvalue);
          fieldname = fieldname + "_StringArray";
          
          if (keyPairArray.containsKey(fieldname)) {
            fieldValueList = (Vector) keyPairArray.get(fieldname);
          } else {
            fieldValueList = new Vector();
          }  
          fieldValueList.add(fieldvalue);
          keyPairArray.put(fieldname, fieldValueList);
        }
			}
			
			// Arrays are set only after every item has been read, so each one holds all the values
			// of its field.
			Iterator i = keyPairArray.keySet().iterator();
			while (i.hasNext()) {
				fieldname = (String)i.next();
				fieldValueList = (Vector)keyPairArray.get(fieldname);
				request.setAttribute(fieldname, (String[])fieldValueList.toArray(new String[fieldValueList.size()]));
			}
			
			// Holds only the files written successfully, in request order; it is not set when the
			// outer catch runs.
			request.setAttribute("filelist", (String[])uploadedFileList.toArray(new String[uploadedFileList.size()]));
      
		} catch (Exception ex) {
			// A failure outside the per-file handling lands here; the red font tag opened here is
			// closed at the end, after the message and any rejected names.
			fileUploadedMessage.add("<font color=\"red\">Upload Fail<br>");
			fileUploadedMessage.add(ex.getMessage());
			
			if (ex instanceof InvalidFileUploadException){
				fileUploadedMessage.add("<p>The following file type are not allowed:</p>");
				Iterator unAllowFileS = ((InvalidFileUploadException)ex).getInvalidFileList().iterator();
				while (unAllowFileS.hasNext()){
					fileUploadedMessage.add((String)unAllowFileS.next() + "<br>");
				}
			}

			fileUploadedMessage.add("</font>");
			ex.printStackTrace();
		}
		return fileUploadedMessage;
	}

	/** The file name as text in the HTML messages. */
	private static String escapeHtml(String text) {
		// & is replaced first so the entities added afterwards are not escaped again; a<b>.txt
		// becomes a&lt;b&gt;.txt.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
