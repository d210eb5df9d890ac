package com.vellevan.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.io.File;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.PluginHost;

/**
 * Job A9, card payment: the page's calls through the applet, its ECRAdaptor and the driver
 * library that init copies into C:\hat and loads (the card-terminal stand-in built in stubs).
 */
public class CardPaymentTest {

	private static Applet applet;

	@BeforeClass
	public static void startApplet() throws Exception {
		// the install folder, as the host's start script makes it
		new File("C:\\hat").mkdirs();
		applet = PluginHost.start("com.vellevan.applet.HKAHNHSApplet", new URL("http://localhost:8080/"));
	}

	@Test
	public void paymentIsSentToTheTerminalAndItsReplyReturned() {
		String answer = PluginHost.call(applet, "doCardPayment|COM1|0|150.50||||1234567890||60");
		// type, reference padded to 16, amount in cents padded to 12, tips
		assertTrue(answer, answer.startsWith("0#0" + "0000001234567890" + "000000015050" + "000000000000"));
		answer = PluginHost.call(applet, "doCardPayment|COM1|7||||VISA|||60");
		assertTrue(answer, answer.startsWith("0#71"));
		assertEquals("ok", PluginHost.call(applet, "doCardCloseConnection"));
	}

	@Test
	public void amountThatIsNotANumberSendsNothing() {
		assertEquals("1#", PluginHost.call(applet, "doCardPayment|COM1|0|abc||||1234567890||60"));
	}
}
