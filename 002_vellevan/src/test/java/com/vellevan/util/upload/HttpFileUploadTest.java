/*
 * Starts one embedded Jetty server on a free loopback port for the class and sends it real HTTP
 * requests, so ParserUtil and HttpFileUpload see genuine servlet requests. The servlet echoes the
 * call's result and the request attributes it set, joined by "|". The tests then check both that
 * echo and the files left in the temporary folder.
 */
package com.vellevan.util.upload;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vellevan.util.ParserUtil;

/**
 * B10 receiving an upload and B11 request parameters, in a real servlet container (embedded Jetty on loopback).
 */
public class HttpFileUploadTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static Server server;
	static String base;
	static File root;

	/** The web application's part: /param reads parameters, /loc uploads under locationPath "/sub" (not made beforehand), others into "upload". */
	public static class AppServlet extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String out;
			if ("/param".equals(req.getPathInfo())) {
				// a and b are set as attributes before reading. The result shows that a parameter
				// wins over an attribute of the same name, and that the attribute is used when no
				// parameter exists.
				req.setAttribute("a", "attribute a");
				req.setAttribute("b", "attribute b");
				out = ParserUtil.getParameter(req, "a") + "|" + ParserUtil.getParameter(req, "b") + "|" + ParserUtil.getDate(req, "d")
						+ "|" + ParserUtil.getTime(req, "t") + "|" + ParserUtil.getDate(req, "none") + "|" + ParserUtil.getTime(req, "none");
			} else {
				if ("/loc".equals(req.getPathInfo())) {
					req.setAttribute("locationPath", "/sub");
				}
				// The return value prints in brackets as HTML messages. The upload sets the
				// remark, filelist and remark_StringArray attributes that are read right after it.
				out = HttpFileUpload.toUploadFolder(req, root.getPath(), root + "/temp", root + "/upload") + "|" + req.getAttribute("remark")
						+ "|" + Arrays.toString((String[]) req.getAttribute("filelist")) + "|" + Arrays.toString((String[]) req.getAttribute("remark_StringArray"));
			}
			// UTF-8 here matches how send decodes the reply, which the é in the remark needs.
			resp.setCharacterEncoding("UTF-8");
			resp.getWriter().print(out);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		root = tmp.getRoot();
		// Port 0 lets the system pick a free port, which is read back from the connector after
		// start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new AppServlet()), "/*");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	static String send(String path, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		// The \A delimiter makes next() return the whole body at once.
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return text;
	}

	static String part(String name, String fileName, String content) {
		// A file name turns the part into a file part of type text/plain. Without one, it is a
		// plain form field.
		return "--XyZ\r\nContent-Disposition: form-data; name=\"" + name + "\"" + (fileName == null ? "" : "; filename=\"" + fileName
				+ "\"\r\nContent-Type: text/plain") + "\r\n\r\n" + content + "\r\n";
	}

	@Test
	public void multipartPostLandsInTheUploadFolder() throws IOException {
		// The Windows path in the file name is cut to note.txt, and the empty e.txt part is not
		// saved.
		String body = part("remark", null, "hello") + part("file", "C:\\docs\\note.txt", "abc") + part("empty", "e.txt", "") + "--XyZ--\r\n";
		assertEquals("[<font color=\"blue\">Upload note.txt succeed.</font><br>]|hello|[note.txt]|[hello]", send("/up", body));
		assertEquals("abc", new String(Files.readAllBytes(new File(root, "upload/note.txt").toPath()), "UTF-8"));
		assertFalse(new File(root, "upload/e.txt").exists());
		// The sub folder did not exist beforehand, so the upload has to create it.
		assertTrue(send("/loc", body).contains("succeed"));
		assertTrue(new File(root, "sub/note.txt").exists());
	}

	@Test
	public void nameEscapedInMessageAndFieldReadInUtf8() throws IOException {
		String body = part("remark", null, "caf\u00e9") + part("file", "Q&A.txt", "abc") + "--XyZ--\r\n";
		// The name is HTML-escaped only in the message, not in filelist.
		assertEquals("[<font color=\"blue\">Upload Q&amp;A.txt succeed.</font><br>]|caf\u00e9|[Q&A.txt]|[caf\u00e9]", send("/up", body));
	}

	@Test
	public void parameterBeforeAttributeAndDateTime() throws IOException {
		// Missing date and time parameters give empty strings, not null.
		assertEquals("parameter a|attribute b|01/02/2020|10:30||", send("/param?a=parameter+a&d=01/02/2020&t=10:30", null));
	}
}
