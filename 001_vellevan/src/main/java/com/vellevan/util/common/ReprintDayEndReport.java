/*
 * Downloads a report from the server with a GET request relative to servletEndPoint and passes the
 * stream to the inherited printFile as type crystalReport. Returns printFile's result, or false
 * after any exception, including a non-numeric copies value.
 */
package com.vellevan.util.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class ReprintDayEndReport extends PrintFile {
	public static boolean print(URL servletEndPoint, String sdpInfo, String dayEndFile, String printer, String copies, String pageSize, String user) {
		boolean successful = true;

		try {
			// The servlet path is appended to the endpoint's own path, so that path needs a
			// trailing slash. Both query values are URL-encoded as UTF-8.
			String requestURL = servletEndPoint.getPath() + "hkahnhs/getcrystalreport?rptname=" + URLEncoder.encode(dayEndFile, "UTF-8")
					+ "&sdp=" + URLEncoder.encode(sdpInfo, "UTF-8") + "&fileType=rpt";
			URL url = new URL(servletEndPoint, requestURL);
			System.out.println(requestURL);
			InputStream in = url.openConnection().getInputStream();
			successful = printFile(in, dayEndFile, printer, Integer.parseInt(copies), pageSize, "crystalReport", user);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			successful = false;
		} catch (IOException e) {
			e.printStackTrace();
			successful = false;
		} catch (Exception e) {
			e.printStackTrace();
			successful = false;
		}

		return successful;
	}
}
