/*
 * Exercises FileUtil against real files in a temporary folder made fresh for each test: copying,
 * moving into a folder not yet made, deleting files and whole trees, a copy that skips a newer
 * destination, deleting by name prefix and extension, encoding an image, and telling video names.
 * The helpers write and read UTF-8 text with Commons IO, so each assertion checks only what
 * FileUtil itself did.
 */
package com.vellevan.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Local file operations of FileUtil on real files. */
public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String dir;

	@Before
	public void setUp() {
		// The trailing slash lets each test build paths by plain concatenation, such as dir +
		// "sub/c.txt".
		dir = tmp.getRoot().getPath() + "/";
	}

	private File write(String name, String text) throws IOException {
		File file = new File(dir + name);
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}

	private static String read(File file) throws IOException {
		return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
	}

	@Test
	public void copiesMovesAndDeletesFiles() throws IOException {
		File a = write("a.txt", "one");
		FileUtil.copyFile(a.getPath(), dir + "b.txt");
		assertTrue(a.exists());
		// The folder sub does not exist yet, so moveFile has to create it for this to pass.
		FileUtil.moveFile(dir + "b.txt", dir + "sub/c.txt");
		assertFalse(new File(dir + "b.txt").exists());
		assertArrayEquals("one".getBytes(StandardCharsets.UTF_8), FileUtil.getBytesFromFile(dir + "sub/c.txt"));
		assertEquals("c.txt", FileUtil.getFileName(dir + "sub/c.txt"));
		assertTrue(FileUtil.deleteFile(a.getPath()));
		assertFalse(a.exists());
		assertTrue(FileUtil.mkdirs(dir + "sub/x/y"));
		write("sub/x/y/d.txt", "two");
		// The tree holds two nested folders and a file, so deleteDirectory has to remove folders
		// that are not empty.
		assertTrue(FileUtil.deleteDirectory(dir + "sub"));
		assertFalse(new File(dir + "sub").exists());
	}

	@Test
	public void newerOnlyCopyKeepsNewerDestination() throws IOException {
		File src = write("src.txt", "new");
		File dest = write("dest.txt", "old");
		// The source gets an older time than the destination, so the newer-only copy leaves "old"
		// in place. Once the destination is moved back before the source, the second copy
		// overwrites it.
		src.setLastModified(1000000000000L);
		dest.setLastModified(2000000000000L);
		FileUtil.copyFile(src.getPath(), dest.getPath(), true);
		assertEquals("old", read(dest));
		dest.setLastModified(500000000000L);
		FileUtil.copyFile(src.getPath(), dest.getPath(), true);
		assertEquals("new", read(dest));
	}

	@Test
	public void deletesFilesByPrefixAndExtension() throws IOException {
		File pdf = write("rpt_1.pdf", "");
		File txt = write("rpt_2.txt", "");
		File other = write("x.pdf", "");
		FileUtil.deleteSpecificFiles(dir, "rpt_", "pdf");
		assertFalse(pdf.exists());
		assertTrue(txt.exists() && other.exists());
		// With a null prefix, only the extension decides which files are deleted.
		FileUtil.deleteSpecificFiles(dir, null, "txt");
		assertFalse(txt.exists());
		assertTrue(other.exists());
	}

	@Test
	public void convertsImageToBytes() throws IOException {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		assertEquals(3, ImageIO.read(new ByteArrayInputStream(FileUtil.convertBufferedImageToByteA(image, "png"))).getWidth());
		// A null format falls back to JPEG, which the test checks by the first two bytes, the
		// standard JPEG start-of-image marker.
		byte[] jpg = FileUtil.convertBufferedImageToByteA(image, null);
		assertEquals(0xFF, jpg[0] & 0xFF);
		assertEquals(0xD8, jpg[1] & 0xFF);
	}

	@Test
	public void tellsVideoNames() {
		assertTrue(FileUtil.isVideo("clip.AVI"));
		assertFalse(FileUtil.isVideo(null));
	}
}
