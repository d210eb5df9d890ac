/*
 * Runs the applet's print jobs end to end. The server program from standin.ServerStandIn runs in
 * its own JVM and hands out reports and files; the applet takes that server as its base URL and
 * prints on the CUPS printer PDF. A test notes which PDF files are already there, runs a job, then
 * waits for new files and reads their text with pdftotext. Tests that edit the INI file or stop
 * the printer's queue put them back afterwards.
 */
package com.vellevan.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vellevan.util.jasper.JasperPrintAdaptor;

import standin.PluginHost;

/**
 * Jobs A3-A7 through the applet host: reports from the server stand-in (run as its own
 * program), printed on the CUPS PDF printer "PDF", whose files land in ~/PDF.
 */
public class PrintJobsTest {

	private static final File PDF_DIR = new File(System.getProperty("user.home"), "PDF");

	private static Process server;

	private static Applet applet;

	@BeforeClass
	public static void start() throws Exception {
		File files = new File("print-files").getAbsoluteFile();
		files.mkdirs();
		Files.write(new File(files, "dayend.rpt").toPath(), "Day end totals\n".getBytes("UTF-8"));
		// surefire.test.class.path holds the class path under Surefire, with java.class.path as
		// the fallback; port 0 lets the server take any free port.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"standin.ServerStandIn", "0", files.getPath()).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// The server's first output line must hold localhost:port/; the regex keeps only the port.
		String port = out.readLine().replaceAll(".*localhost:(\\d+)/.*", "$1");
		// The rest of the output is read and dropped on its own thread, so a full pipe cannot
		// block the server.
		new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception e) { } }).start();
		applet = PluginHost.start("com.vellevan.applet.HKAHNHSApplet", new URL("http://localhost:" + port + "/"));
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	/** getJasperPrint's 23 arguments: printer, report, fields, copies, Word path, save as, file type. */
	private static String report(String printer, String name, String fields, String wordPath, String saveAs, String type) {
		return PluginHost.call(applet, "getJasperPrint|" + printer + "|" + name + "|||Ann|" + fields
				+ "||0||0|FALSE|FALSE|FALSE|FALSE|N|N|1|" + wordPath + "|A4||" + saveAs + "|" + type + "|false");
	}

	private static Set<String> pdfs() {
		String[] names = PDF_DIR.list();
		return new HashSet<String>(Arrays.asList(names == null ? new String[0] : names));
	}

	/** The text, spaces left out, of the count PDFs that appear besides those before. */
	private static String newPdfText(Set<String> before, int count) throws Exception {
		// Polls every half second, up to 120 rounds or about a minute, until at least count new
		// files appear.
		for (int i = 0; i < 120; i++) {
			Thread.sleep(500);
			Set<String> now = pdfs();
			now.removeAll(before);
			if (now.size() >= count) {
				Thread.sleep(1000);
				StringBuilder text = new StringBuilder();
				for (String name : now) {
					// With '-', pdftotext writes the text to standard output; every new file is
					// read, even beyond count.
					Process p = new ProcessBuilder("pdftotext", new File(PDF_DIR, name).getPath(), "-").start();
					text.append(new String(readAll(p), StandardCharsets.UTF_8));
				}
				// Whitespace is removed, so a field such as Alpha row is matched as Alpharow.
				return text.toString().replaceAll("\\s", "");
			}
		}
		throw new AssertionError("no new PDF in " + PDF_DIR);
	}

	private static byte[] readAll(Process p) throws Exception {
		byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(p.getInputStream());
		p.waitFor();
		return bytes;
	}

	@Test
	public void printsReportOnNamedPrinterAndThroughPrinterSet() throws Exception {
		Set<String> before = pdfs();
		assertEquals("true", report("PDF", "RECEIPT", "Alpha row<FIELD/>Beta row", "", "false", ""));
		String text = newPdfText(before, 1);
		assertTrue(text, text.contains("RECEIPT") && text.contains("Alpharow") && text.contains("Betarow"));

		File ini = new File("C:\\\\hat\\NHS.ini");
		String config = new String(Files.readAllBytes(ini.toPath()), "ISO-8859-1");
		// Points set 1's HATS_A4 entry at the PDF printer, so printing to HATS_A4 goes through the
		// printer set; ISO-8859-1 keeps each byte of the file unchanged.
		Files.write(ini.toPath(), config.replace("PRINTER.HATS_A4.SET1=HATS_A4", "PRINTER.HATS_A4.SET1=PDF").getBytes("ISO-8859-1"));
		assertEquals("ok", PluginHost.call(applet, "reloadConfig"));
		before = pdfs();
		assertEquals("true", report("HATS_A4", "LAB_REPORT", "Set row", "", "false", ""));
		assertTrue(newPdfText(before, 1).contains("Setrow"));
		Files.write(ini.toPath(), config.getBytes("ISO-8859-1"));
		PluginHost.call(applet, "reloadConfig");

		assertEquals("false", report("PDF", "NO_SUCH_REPORT", "x", "", "false", ""));
	}

	@Test
	public void printsOnDefaultPrinterWithoutNameAndTellsAFailure() throws Exception {
		Set<String> before = pdfs();
		// Called directly because a null printer cannot be sent as pipe text; the PDF must still
		// appear, as PDF is the default printer.
		assertTrue(((HKAHNHSApplet) applet).getJasperPrint(null, "RECEIPT", "", "", "Ann", "No name row", "", "0", "", "0",
				"FALSE", "FALSE", "FALSE", "FALSE", "N", "N", "1", "", "A4", "", "false", "", "false"));
		assertTrue(newPdfText(before, 1).contains("Nonamerow"));

		// cupsreject makes the queue refuse jobs, so the job must answer false; cupsaccept in
		// finally reopens the queue even if the assertion fails.
		new ProcessBuilder("cupsreject", "PDF").inheritIO().start().waitFor();
		try {
			assertEquals("false", report("PDF", "RECEIPT", "Refused row", "", "false", ""));
		} finally {
			new ProcessBuilder("cupsaccept", "PDF").inheritIO().start().waitFor();
		}
	}

	@Test
	public void aReportThatIsNotAReportIsLeftOutOfTheBatch() throws Exception {
		File base = new File("print-files/other").getAbsoluteFile();
		new File(base, "hkahnhs").mkdirs();
		// A serialized String is written to hkahnhs/getreport under the file URL base given to the
		// batch; since that object is not a report, the batch answers false.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(base, "hkahnhs/getreport")))) {
			out.writeObject("not a report");
		}
		assertFalse(JasperPrintAdaptor.getBatchHelper("PDF", "{\"allRpt\":[{\"RptName\":\"RECEIPT\",\"noOfCopies\":\"1\"}]}",
				"1", "N", base.toURI().toURL(), ""));
	}

	@Test
	public void exportsRtfToWordPath() throws Exception {
		File rtf = new File("print-out/report.rtf").getAbsoluteFile();
		rtf.delete();
		assertEquals("true", report("PDF", "RECEIPT", "Word row \u9673", rtf.getPath(), "false", ""));
		String text = new String(Files.readAllBytes(rtf.toPath()), "ISO-8859-1");
		assertTrue(text, text.contains("Word row \\u38515"));
	}

	@Test
	public void savesXlsThroughSaveDialog() throws Exception {
		saveThroughDialog(new File("print-out/saved.xls"), new File("print-out/saved.xls"));
		// A name without an extension gets .xls added; the dot in the folder name my.docs must not
		// count as the file's extension.
		saveThroughDialog(new File("print-out/my.docs/ward"), new File("print-out/my.docs/ward.xls"));
	}

	/** The user picks chosen in the save dialog; the sheet must land in expected. */
	private static void saveThroughDialog(File chosen, File expected) throws Exception {
		final File pick = chosen.getAbsoluteFile();
		File xls = expected.getAbsoluteFile();
		xls.getParentFile().mkdirs();
		xls.delete();
		// Plays the user: polls the windows every 200 ms until a JDialog shows, takes its content
		// pane's first component as the JFileChooser, and picks and approves the file on the event
		// thread, then ends.
		Thread user = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog) {
						final JFileChooser chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
						SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(pick); chooser.approveSelection(); });
						return;
					}
				}
				try { Thread.sleep(200); } catch (InterruptedException e) { return; }
			}
		});
		user.start();
		assertEquals("true", report("PDF", "RECEIPT", "Sheet row", "", "true", "[xls]"));
		user.join();
		try (FileInputStream in = new FileInputStream(xls)) {
			// HSSF opens the saved file as an .xls workbook whose text must hold the row.
			assertTrue(new ExcelExtractor(new HSSFWorkbook(in)).getText().contains("Sheet row"));
		}
	}

	@Test
	public void printsBatchInReverseOrderAndLandscape() throws Exception {
		Set<String> before = pdfs();
		// Two reports in one batch, the second asking for landscape through pageOrientation,
		// spelled LANSCAPE; two new PDFs must appear.
		String all = "{\"allRpt\":[{\"RptName\":\"RECEIPT\",\"inParam\":\"First<FIELD/>Second\",\"noOfCopies\":\"1\"},"
				+ "{\"RptName\":\"DAY_LIST\",\"inParam\":\"Third\",\"noOfCopies\":\"1\",\"pageOrientation\":\"LANSCAPE\"}]}";
		assertEquals("true", PluginHost.call(applet, "getMultiJasperPrint|PDF|" + all + "|2|Y|"));
		String text = newPdfText(before, 2);
		// FirstSecond is the first report's two fields run together; DAY_LISTThird is the second
		// report's name followed by its field.
		assertTrue(text, text.contains("FirstSecond") && text.contains("DAY_LISTThird"));
	}

	@Test
	public void printsDayEndReport() throws Exception {
		Set<String> before = pdfs();
		assertEquals("true", PluginHost.call(applet, "printDayEndReport|sdp|dayend.rpt|PDF|2|A4|false"));
		assertTrue(newPdfText(before, 1).contains("Dayendtotals"));
		assertEquals("false", PluginHost.call(applet, "printDayEndReport|sdp|dayend.rpt|PDF|two|A4|false"));
	}

	@Test
	public void writesGreenCardFilesAndRejectsQuotedPrinter() throws Exception {
		File txt = new File(System.getProperty("java.io.tmpdir"), "greenCard.txt");
		File bat = new File(System.getProperty("java.io.tmpdir"), "greenCard.bat");
		assertEquals("true", PluginHost.call(applet, "printGreenCard|PDF|LPT1|GREEN CARD 42"));
		assertEquals("GREEN CARD 42", new String(Files.readAllBytes(txt.toPath()), "UTF-8"));
		assertTrue(new String(Files.readAllBytes(bat.toPath()), "UTF-8").endsWith("print /d:\"\\\\localhost\\PDF\" %1"));
		txt.delete();
		bat.delete();
		// Both files were deleted just before, so their absence shows that a printer name with a
		// double quote is refused before anything is written.
		assertEquals("false", PluginHost.call(applet, "printGreenCard|PD\"F|LPT1|GREEN CARD 43"));
		assertFalse(txt.exists() || bat.exists());
	}

	@Test
	public void listsCupsPrinters() {
		// Each printer name is followed by the field separator, so the one CUPS printer gives PDF
		// plus that separator.
		assertEquals("PDF<FIELD/>", PluginHost.call(applet, "getPrinterList"));
		assertEquals("PDF", PluginHost.call(applet, "getDefaultPrinter"));
	}
}
