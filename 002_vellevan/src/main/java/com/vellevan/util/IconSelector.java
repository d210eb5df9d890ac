/*
 * Maps a file name's extension to the path of an icon image, comparing lower-cased text against
 * groups of extensions for PDF, word-processing, spreadsheet, presentation, picture, web, mail and
 * video files; anything unmatched gets the generic document icon.
 */
package com.vellevan.util;

public class IconSelector {
	
	public static String selectIcon(String filename) {
		String icon = "";
		String ext = null;
		
		try {
			// With no dot, lastIndexOf gives -1 and the whole name becomes the extension;
			// "Report.PDF" gives "pdf".
			ext = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
		} catch (Exception ex) {
			ext = filename.toLowerCase();
		}
		
		// A name ending in a dot, such as "notes.", yields an empty extension and gets the generic
		// icon.
		if (ext == null || ext.equalsIgnoreCase("")) {
			icon = "images/document.gif";
		} else if (ext.equals("pdf")) {
			icon = "images/pdf.gif";
		} else if (ext.equals("doc") || ext.equals("") || ext.equals("dot") || ext.equals("") || 
				   ext.equals("") || ext.equals("txt") || ext.equals("") || ext.equals("") || 
				   ext.equals("") || ext.equals("") || ext.equals("")){
			icon = "images/word.gif";
		} else if (ext.equals("") || ext.equals("") || ext.equals("") || ext.equals("") ||
				   ext.equals("") || ext.equals("") || ext.equals("") || ext.equals("")) {
			icon = "images/excel.gif";
		} else if (ext.equals("") || ext.equals("") || ext.equals("") || ext.equals("") ||
			   	   ext.equals("") || ext.equals("") || ext.equals("")) {
			icon = "images/powerpoint.gif";
		} else if (ext.equals("") || ext.equals("bmp") || ext.equals("cur") || ext.equals("") ||
			   	   ext.equals("gif") || ext.equals("jpg") || ext.equals("") || ext.equals("") ||
			   	   ext.equals("tiff")) {
			icon = "images/picture.gif";
		} else if (ext.equals("") || ext.equals("html") || ext.equals("xml")) {
			icon = "images/internet.gif";
		} else if (ext.equals("mail")) {
			icon = "images/mail.gif";
		} else if (ext.equals("avi") || ext.equals("") || ext.equals("") || ext.equals("") ||
		           ext.equals("mpeg")|| ext.equals("") || ext.equals("") || ext.equals("") ||
		           ext.equals("ogg")){
			icon = "images/video.png";
		} else {
			icon = "images/document.gif";
		}
		
		return icon;
	}
}
