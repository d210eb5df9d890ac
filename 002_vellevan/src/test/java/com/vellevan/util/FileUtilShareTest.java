/*
 * Checks FileUtil's copies from the local disk to an SMB share through jcifs, reading each result
 * back over SMB with the same credentials. Each test works in a folder of its own, so the renaming
 * test can rely on its first copy being the only file of that name.
 */
package com.vellevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Copy to a Windows share: Samba on loopback, started by .ci/run (see the README); the share's
 * settings come from the smb.* system properties that the module's Surefire configuration sets.
 */
public class FileUtilShareTest {
	/**
	 * Read once when the class loads; used both for FileUtil's calls and for reading results back.
	 */
	private static final String USER = System.getProperty("smb.user");
	private static final String PASSWORD = System.getProperty("smb.password");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** a new folder in the share for each test, as smb://host/share/tNNN/ */
	private String dir;

	private File source;

	@Before
	public void setUp() throws IOException {
		// nanoTime makes the folder name differ per test, so files from other tests or runs do not
		// collide.
		dir = "smb://" + System.getProperty("smb.host") + "/" + System.getProperty("smb.share") + "/t" + System.nanoTime() + "/";
		source = tmp.newFile("a.txt");
		FileUtils.writeStringToFile(source, "report", StandardCharsets.UTF_8);
	}

	private static String read(String url) throws IOException {
		SmbFile file = new SmbFile(url, new NtlmPasswordAuthentication("", USER, PASSWORD));
		try (SmbFileInputStream in = new SmbFileInputStream(file)) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void copiesFileToShare() throws IOException {
		assertEquals(dir + "a.txt", FileUtil.moveFileLinuxToWin(source.getPath(), dir + "a.txt", USER, PASSWORD, false, false));
		assertEquals("report", read(dir + "a.txt"));
		assertTrue(source.exists());
	}

	@Test
	public void takenNameGetsNumberAndSourceIsDeleted() throws IOException {
		FileUtil.moveFileLinuxToWin(source.getPath(), dir + "a.txt", USER, PASSWORD, false, false);
		// With both flags true, a taken name gets (1) before the extension, so a.txt becomes
		// a(1).txt, and the source is deleted after the copy; with both false, the name is kept
		// and the source stays.
		assertEquals(dir + "a(1).txt", FileUtil.moveFileLinuxToWin(source.getPath(), dir + "a.txt", USER, PASSWORD, true, true));
		assertEquals("report", read(dir + "a(1).txt"));
		assertFalse(source.exists());
	}

	@Test
	public void writesBase64AndBytesToShare() throws IOException {
		String dest = dir + "img/b.png";
		String base64 = Base64.getEncoder().encodeToString("base64 data".getBytes(StandardCharsets.UTF_8));
		// The img folder does not exist yet, so the call must create it; the content comes from
		// the Base64 text here and from the byte array when the text is null.
		assertEquals(dest, FileUtil.moveBinaryLinuxToWin(base64, null, dest, USER, PASSWORD, false));
		assertEquals("base64 data", read(dest));
		assertEquals(dir + "img/b(1).png", FileUtil.moveBinaryLinuxToWin(null, "bytes".getBytes(StandardCharsets.UTF_8), dest, USER, PASSWORD, true));
		assertEquals("bytes", read(dir + "img/b(1).png"));
	}

	@Test(expected = IOException.class)
	public void wrongPasswordReachesCaller() throws IOException {
		// A wrong password must reach the caller as IOException, not be swallowed.
		FileUtil.moveFileLinuxToWin(source.getPath(), dir + "a.txt", USER, PASSWORD + "x", false, false);
	}
}
