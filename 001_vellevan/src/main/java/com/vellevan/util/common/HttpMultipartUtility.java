/*
 * Streams a multipart/form-data POST over one HttpURLConnection, which the constructor opens.
 * Callers add text fields and files in the order they should appear in the body. They then call
 * finish once: it writes the closing boundary, sends the request and returns the reply as lines.
 * The text writer and the raw output stream feed the same connection stream, so the writer is
 * flushed before and after any raw file bytes to keep headers, content and separators in order.
 */
package com.vellevan.util.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a multipart/form-data POST request: form fields and files.
 */
public class HttpMultipartUtility {

	private static final String LINE_FEED = "\r\n";

	private static final String CHARSET = "UTF-8";

	private final String boundary;

	private final HttpURLConnection httpConn;

	private final OutputStream outputStream;

	private final PrintWriter writer;

	public HttpMultipartUtility(String requestURL) throws IOException {
		boundary = "===" + System.currentTimeMillis() + "===";
		httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		// The content type must be set before getOutputStream below, because once the connection
		// is opened its request properties can no longer be changed.
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		outputStream = httpConn.getOutputStream();
		// Auto-flush acts only on println, printf and format, not on append, so each method here
		// flushes by hand.
		writer = new PrintWriter(new OutputStreamWriter(outputStream, CHARSET), true);
	}

	public void addFormField(String name, String value) {
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=" + CHARSET).append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(value).append(LINE_FEED);
		writer.flush();
	}

	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		String fileName = uploadFile.getName();
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"")
				.append(LINE_FEED);
		writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
		writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		writer.append(LINE_FEED);
		// Flush the part headers before writing file bytes straight to outputStream, or buffered
		// header text would land after the content.
		writer.flush();

		InputStream inputStream = new FileInputStream(uploadFile);
		byte[] buffer = new byte[4096];
		int bytesRead;
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, bytesRead);
		}
		outputStream.flush();
		inputStream.close();

		// A CRLF ends the file content so the next boundary starts on its own line.
		writer.append(LINE_FEED);
		writer.flush();
	}

	/**
	 * Completes the request and receives the response from the server.
	 * 
	 * @return the response's lines
	 * @throws IOException when the server does not answer OK
	 */
	public List<String> finish() throws IOException {
		List<String> response = new ArrayList<String>();
		writer.append("--" + boundary + "--").append(LINE_FEED);
		// Closing the writer also closes the connection's output stream and ends the request body;
		// getResponseCode then waits for the reply.
		writer.close();

		int status = httpConn.getResponseCode();
		// Only 200 counts as success; any other code, even another 2xx, throws before the body is
		// read.
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("Server returned non-OK status: " + status);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), CHARSET));
		String line;
		while ((line = reader.readLine()) != null) {
			response.add(line);
		}
		reader.close();
		httpConn.disconnect();
		return response;
	}
}
