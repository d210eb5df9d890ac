/*
 * Opens Word report templates through the applet's openOTTmpReport call, with a server from
 * ServerStandIn running in this JVM. The tests check that the keys are filled in, that closing a
 * document uploads it, and that bad requests are refused. Each open adds an OtWordController to
 * the static JacobAdaptor.wcList, and closing removes it. The @After method closes any left open,
 * so each test starts with an empty list and index 0 is the document it just opened.
 */
package com.vellevan.util.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.vellevan.util.jni.controller.OtWordController;

import standin.PluginHost;
import standin.ServerStandIn;

/**
 * A11 and A12: report templates opened in Word (the Word stand-in) through the applet, and the
 * report uploaded to the server stand-in when Word closes it.
 */
public class WordReportTest {

	/**
	 * Each bracketed key in the template is replaced by its value.
	 */
	private static final String VALUES = "{\"[PatientNo]\":\"12345\",\"[PatName]\":\"CHAN TAI MAN\"}";

	private static HttpServer server;

	private static Applet applet;

	private static File served;

	private static File template;

	@BeforeClass
	public static void start() throws Exception {
		served = new File("served").getAbsoluteFile();
		served.mkdirs();
		// Port 0 lets the server pick a free port; the files it receives land in served.
		server = ServerStandIn.start(0, served);
		applet = PluginHost.start("com.vellevan.applet.HKAHNHSApplet",
				new URL("http://localhost:" + server.getAddress().getPort() + "/"));
		template = new File("template.doc").getAbsoluteFile();
		// [PatName] appears twice so the tests show both occurrences are replaced, not just the
		// first.
		write(template, "No: [PatientNo]\nName: [PatName], [PatName]\n");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/** Word's own Close of every document still open. */
	@After
	public void closeAll() {
		// Iterates over a copy because close removes the controller from wcList, as
		// closingUploadsTheReport shows.
		for (OtWordController wc : new ArrayList<OtWordController>(JacobAdaptor.wcList)) {
			wc.close();
		}
	}

	private static String open(String drpid, String file) {
		return PluginHost.call(applet, "openOTTmpReport|" + drpid + "|" + file + "|true|" + VALUES + "|false|user1");
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void opensTheTemplateWithTheValuesInPlaceOfTheKeys() throws Exception {
		// A successful open answers the text null; the local copy is named from drpid without its
		// slash plus .doc, so /RPT1 gives RPT1.doc.
		assertEquals("null", open("/RPT1", template.getPath()));
		File local = new File(JacobAdaptor.wcList.get(0).getWdo().getCurrentDocPath());
		assertEquals("RPT1.doc", local.getName());
		assertEquals("No: 12345\nName: CHAN TAI MAN, CHAN TAI MAN\n", read(local));
	}

	@Test
	public void closingUploadsTheReport() throws Exception {
		assertEquals("null", open("/RPT1", template.getPath()));
		OtWordController wc = JacobAdaptor.wcList.get(0);
		File local = new File(wc.getWdo().getCurrentDocPath());
		wc.close();
		// The server keeps the uploaded file under its name, with the form fields beside it in a
		// .fields file, one name=value per line.
		assertEquals("No: 12345\nName: CHAN TAI MAN, CHAN TAI MAN\n", read(new File(served, "RPT1.doc")));
		String fields = read(new File(served, "RPT1.doc.fields"));
		assertTrue(fields.contains("uploadOTFile=REPORT\n") && fields.contains("user=user1\n"));
		assertFalse(local.exists());
		assertTrue(JacobAdaptor.wcList.isEmpty());
	}

	@Test
	public void refusesAMissingTemplateAndASecondDocumentOfTheSameName() throws Exception {
		assertEquals("Fail to get the report.", open("/RPT1", new File("no such.doc").getAbsolutePath()));
		assertEquals("null", open("/RPT1", template.getPath()));
		assertEquals("Same file name \"RPT1.doc\" is opened. Please CLOSE it.", open("/RPT1", template.getPath()));
		assertEquals(1, JacobAdaptor.wcList.size());
	}

	@Test
	public void aRefusedUploadAlertsThePage() throws Exception {
		new File(served, "RPT2.doc").mkdir(); // the server can't keep a file of this name
		assertEquals("null", open("/RPT2", template.getPath()));
		OtWordController wc = JacobAdaptor.wcList.get(0);
		PrintStream out = System.out;
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		System.setOut(new PrintStream(page, true));
		try {
			// With the upload refused, uploadDocument answers false and alerts the page, which
			// shows on System.out.
			assertFalse(JacobAdaptor.uploadDocument(wc, wc.getWdo(), true));
		} finally {
			System.setOut(out);
		}
		assertTrue(page.toString().contains("page: alert('Update Report Fail.')"));
		// the edited report stays on the desk
		assertTrue(new File(wc.getWdo().getCurrentDocPath()).delete());
	}
}
