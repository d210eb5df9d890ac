package com.vellevan.util.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

import standin.PluginHost;

/**
 * The customer display (job A10) through the applet's page calls: RXTX writes to a socat
 * pseudo-terminal at /dev/ttyS90, whose other end keeps the bytes in a file.
 */
public class LCDDisplayTest {

	private static final String PORT = "/dev/ttyS90";

	@Test
	public void displayReceivesCommandsAndText() throws Exception {
		// as the host's install: the JRE folder with rxtxSerial.dll, and the display's port listed
		File jre = new File("C:\\Program Files\\Java\\jre7\\bin");
		jre.mkdirs();
		new File(jre, "rxtxSerial.dll").createNewFile();
		System.setProperty("gnu.io.rxtx.SerialPorts", PORT);
		File out = new File("lcd-display.bin").getAbsoluteFile();
		out.delete();
		Process socat = new ProcessBuilder("socat", "-u", "pty,raw,echo=0,link=" + PORT + ",mode=666",
				"OPEN:" + out + ",creat,append").inheritIO().start();
		try {
			for (int i = 0; i < 50 && !new File(PORT).exists(); i++) {
				Thread.sleep(100);
			}
			Applet applet = PluginHost.start("com.vellevan.applet.HKAHNHSApplet", new URL("http://localhost:1/"));
			assertEquals("ok", PluginHost.call(applet, "doLCDInitial|" + PORT));
			assertEquals("ok", PluginHost.call(applet, "doLCDDisplay|" + PORT + "|Balance|100|Y|N"));
			// a right-aligned line of more than 19 characters starts at position 0
			assertEquals("ok", PluginHost.call(applet, "doLCDDisplay|" + PORT + "|Total due for this visit||N|N"));
			String expected = "1b40" + "1b40" + "1b455834" + "1b435501" + hex("Balance") + "1b43440c" + hex("$100.00")
					+ "1b40" + "1b455834" + "1b435500" + hex("Total due for this visit");
			String got = "";
			for (int i = 0; i < 50 && !got.equals(expected); i++) {
				Thread.sleep(100);
				got = out.exists() ? hex(new String(Files.readAllBytes(out.toPath()), "ISO-8859-1")) : "";
			}
			assertEquals(expected, got);

			// a port that does not exist while none is listed: an error line, nothing thrown
			socat.destroy();
			socat.waitFor();
			PrintStream err = System.err;
			ByteArrayOutputStream log = new ByteArrayOutputStream();
			System.setErr(new PrintStream(log, true));
			try {
				assertEquals("ok", PluginHost.call(applet, "doLCDInitial|/dev/ttyS91"));
			} finally {
				System.setErr(err);
			}
			assertTrue(log.toString(), log.toString().contains("Error: Fail to"));
		} finally {
			socat.destroy();
		}
	}

	private static String hex(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes("ISO-8859-1")) {
			b.append(String.format("%02x", c & 0xff));
		}
		return b.toString();
	}
}
