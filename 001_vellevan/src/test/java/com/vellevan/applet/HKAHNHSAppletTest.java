/*
 * Starts one applet for the whole class through PluginHost, deleting the INI file first so the
 * applet writes its default printer sets afresh. It then drives the applet as page JavaScript
 * would: each call sends a 'method|arg' line and gets a string back, which is 'ok', a value, or
 * 'exception: ' followed by the exception's class. The tests share that applet, its INI file and
 * its log files.
 */
package com.vellevan.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.PluginHost;

/**
 * The applet's start, temp folder, printer sets, local command, log and page alert, each called
 * through the stand-in plug-in host as page JavaScript calls them.
 */
public class HKAHNHSAppletTest {

	private static final File INI = new File("C:\\\\hat\\NHS.ini");

	private static Applet applet;

	@BeforeClass
	public static void start() throws Exception {
		INI.delete();
		applet = PluginHost.start("com.vellevan.applet.HKAHNHSApplet", new URL("http://localhost:8080/"));
	}

	private static String call(String line) {
		return PluginHost.call(applet, line);
	}

	/** The newest log file of the applet. */
	private static String log() throws Exception {
		// Scans the working folder for names that begin with the log path prefix and end in .log,
		// keeping the one with the latest lastModified; if none matches, newest stays null and
		// reading it throws NullPointerException.
		File newest = null;
		for (File f : new File(".").listFiles()) {
			if (f.getName().startsWith("C:\\\\hat\\log\\") && f.getName().endsWith(".log")
					&& (newest == null || f.lastModified() >= newest.lastModified())) {
				newest = f;
			}
		}
		return new String(Files.readAllBytes(newest.toPath()), "UTF-8");
	}

	private static String ini() throws Exception {
		return new String(Files.readAllBytes(INI.toPath()), "UTF-8");
	}

	@Test
	public void initLogsWritesDefaultSetsAndClosesProgressFrame() throws Exception {
		assertTrue(log().contains("---Init---"));
		assertTrue(ini().contains("PRINTER.NAME.SET2=BACKUP SET"));
		int bars = 0;
		// Frame.getFrames also lists disposed frames, so exactly one progress frame must have been
		// made, and it must no longer be displayable.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof AppletProgressBar) {
				bars++;
				assertFalse("progress frame left open", f.isDisplayable());
			}
		}
		assertEquals(1, bars);
		assertEquals("http://localhost:8080/", HKAHNHSApplet.baseUrl);
		assertTrue(HKAHNHSApplet.win != null);
	}

	@Test
	public void setPortalHostEmptiesTempFolder() throws Exception {
		File old = new File(HKAHNHSApplet.TEMP_DIR, "old.pdf");
		new File(HKAHNHSApplet.TEMP_DIR).mkdirs();
		old.createNewFile();
		assertEquals("ok", call("setPortalHost|x"));
		assertFalse(old.exists());
		assertTrue(new File(HKAHNHSApplet.TEMP_DIR).isDirectory());
	}

	@Test
	public void printerSets() throws Exception {
		assertEquals("2", call("getNoOfPrinterSet"));
		assertEquals("{1=DEFAULT SET, 2=BACKUP SET}", call("getPrinterNameSet"));
		assertEquals("ok", call("setAppliedSetNo|2"));
		assertEquals("2", call("getAppliedSetNo"));
		// The applied set number is the INI file's first line, ended by CRLF.
		assertTrue(ini().startsWith("PRINTER.CONFIG.APPLYSET=2\r\n"));
		assertTrue(call("getCurPrinterSetList").matches("SET=2,\\{.*NAME=BACKUP SET.*"));
		assertTrue(call("getSelectedPrinterSetList|1").contains("NAME=DEFAULT SET"));

		// a set number that is not a number changes nothing
		String before = ini();
		assertTrue(call("setAppliedSetNo|two").startsWith("exception: java.lang.NumberFormatException"));
		assertEquals(before, ini());
		assertEquals("2", call("getAppliedSetNo"));

		// edited by hand, a set 1 line last, then reloaded
		Files.write(INI.toPath(), (before.replace("LABEL.SET2=LABEL", "LABEL.SET2=LABEL-2F")
				+ "PRINTER.EXTRA.SET1=EXTRA\r\n").getBytes("UTF-8"));
		// After the reload the hand edits count: set 2's label changes, and the set 1 key added at
		// the end joins set 1 rather than making a third set.
		assertEquals("ok", call("reloadConfig"));
		assertTrue(call("getCurPrinterSetList").contains("LABEL=LABEL-2F"));
		assertTrue(call("getSelectedPrinterSetList|1").contains("EXTRA=EXTRA"));
		assertEquals("2", call("getNoOfPrinterSet"));
	}

	@Test
	public void openLISRunsOnlyTheNamedProgram() {
		// The property is never cleared, so it stays set for later tests in this JVM.
		System.setProperty("param.LISProgram", "touch");
		File made = new File("lis-ran");
		made.delete();
		assertEquals("ok", call("openLIS|touch lis-ran"));
		assertTrue(made.exists());
		assertTrue(call("openLIS|mkdir lis-dir").startsWith("exception: java.lang.SecurityException"));
		assertFalse(new File("lis-dir").exists());
	}

	@Test
	public void writeLogAndAlert() throws Exception {
		assertEquals("ok", call("writeLog|payment line 1"));
		assertTrue(log().contains(": payment line 1"));

		PrintStream out = System.out;
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// Page JavaScript is printed to System.out; it is captured here and restored in finally.
		System.setOut(new PrintStream(page, true, "UTF-8"));
		try {
			assertEquals("ok", call("jsAlertMsg|it's done\\now"));
		} finally {
			System.setOut(out);
		}
		// The text is escaped for a single-quoted JavaScript string: the backslash is doubled and
		// the apostrophe gets a backslash, giving it\'s done\\now.
		assertEquals("page: alert('it\\'s done\\\\now')", page.toString("UTF-8").trim());
	}

	@Test
	public void connectionsGoOnlyToPageHost() throws Exception {
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		try {
			new Socket("localhost", server.getLocalPort()).close();
			try {
				// The security manager refuses hosts other than the page's with SecurityException;
				// getting past this connect fails the test.
				new Socket("127.0.0.2", server.getLocalPort()).close();
				assertTrue("connected to another host", false);
			} catch (SecurityException expected) {
			}
			// Port -1 only resolves a name, which the security manager allows for any host.
			System.getSecurityManager().checkConnect("127.0.0.2", -1);
		} finally {
			server.close();
		}
	}
}
