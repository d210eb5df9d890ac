/*
 * Makes one .doc file in a subfolder, one .docx file and one .txt file once for the class. It then
 * checks text extraction, the Indexer and Search commands over one index shared by all tests, and
 * the batch file that FileConvertor writes. index() builds that index on first use, so any test
 * may run first. The open-file check reads /proc/self/fd.
 */
package com.vellevan.util.search;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vellevan.util.convert.FileConvertor;
import com.vellevan.util.text.parser.ParserFactory;

/**
 * B2 text of Word files, B3 the Indexer command, B4 searching its index, B5 the FileConvertor command.
 */
public class WordFilesTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static File root, doc, docx, txt;

	@BeforeClass
	public static void makeFiles() throws IOException {
		root = tmp.newFolder("docs");
		// letter.doc sits in a subfolder, so the index must recurse into it. notes.txt is not a
		// Word file and must be left out.
		new File(root, "sub").mkdir();
		doc = new File(root, "sub/letter.doc");
		writeDoc(doc, "alpha common words");
		docx = new File(root, "minutes.docx");
		XWPFDocument x = new XWPFDocument();
		x.createParagraph().createRun().setText("beta common words");
		FileOutputStream out = new FileOutputStream(docx);
		x.write(out);
		out.close();
		txt = new File(root, "notes.txt");
		Files.write(txt.toPath(), "alpha".getBytes());
	}

	/** A Word 97 file of one section, one paragraph and one run of plain text (POI cannot start one from nothing). */
	static void writeDoc(File f, String text) throws IOException {
		// The paragraph mark closes the single paragraph and counts toward the text length n.
		text += "\r";
		// Text is stored as 16-bit characters from offset 1024, and end is where it stops. For
		// "alpha common words" plus the mark, 19 characters, end is 1024 + 38 = 1062.
		int n = text.length(), end = 1024 + 2 * n;
		ByteBuffer m = ByteBuffer.allocate(2560).order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer t = ByteBuffer.allocate(1184).order(ByteOrder.LITTLE_ENDIAN);
		// FIB: Word 97, table stream 1Table, text length; fc/lcb of styles, clx, chpx, papx, sections, fonts, dop
		m.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(10, (short) 0x0200);
		m.putShort(32, (short) 14).putShort(62, (short) 22).putInt(76, n).putShort(152, (short) 0x5D);
		int[][] fcLcb = {{1, 0, 20}, {33, 32, 21}, {12, 64, 12}, {13, 80, 12}, {6, 96, 20}, {15, 128, 4}, {31, 160, 544}};
		for (int[] e : fcLcb) {
			m.putInt(154 + e[0] * 8, e[1]).putInt(158 + e[0] * 8, e[2]);
		}
		for (int i = 0; i < n; i++) {
			m.putChar(1024 + 2 * i, text.charAt(i));
		}
		m.putInt(1536, 1024).putInt(1540, end).put(2047, (byte) 1);
		m.putInt(2048, 1024).putInt(2052, end).put(2056, (byte) 248).put(2545, (byte) 1).put(2559, (byte) 1);
		t.putShort(0, (short) 18);
		t.put(32, (byte) 2).putInt(33, 16).putInt(41, n).putInt(47, 1024);
		t.putInt(64, 1024).putInt(68, end).putInt(72, 3);
		t.putInt(80, 1024).putInt(84, end).putInt(88, 4);
		t.putInt(100, n).putInt(106, -1);
		// The two byte arrays become the WordDocument and 1Table streams of an OLE2 container
		// written with POI.
		POIFSFileSystem fs = new POIFSFileSystem();
		fs.createDocument(new ByteArrayInputStream(m.array()), "WordDocument");
		fs.createDocument(new ByteArrayInputStream(t.array()), "1Table");
		FileOutputStream out = new FileOutputStream(f);
		fs.writeFilesystem(out);
		out.close();
	}

	@Test
	public void parserFactoryReadsWordFilesOnly() {
		// trim drops the paragraph mark and any other trailing whitespace the parsers return.
		assertEquals("alpha common words", ParserFactory.getParser(doc).getContent().trim());
		assertEquals("beta common words", ParserFactory.getParser(docx).getContent().trim());
		assertNull(ParserFactory.getParser(txt));
	}

	static String index() throws IOException {
		File index = new File(tmp.getRoot(), "index");
		if (!index.exists()) {
			// The arguments are the Y flag, the index folder and the folder to scan. The index is
			// built only when its folder is missing.
			Indexer.main(new String[] {"Y", index.getPath(), root.getPath()});
		}
		return index.getPath();
	}

	@Test
	public void indexerCommandIndexesWordFilesBelowTheFolder() throws IOException {
		String index = index();
		// a second run with Y creates the index anew rather than adding the files twice
		Indexer.main(new String[] {"Y", index, root.getPath()});
		DirectoryReader reader = DirectoryReader.open(FSDirectory.open(new File(index)));
		assertEquals(2, reader.numDocs());
		// No order of documents in the index is assumed, so the .doc entry is picked by name.
		Document d = reader.document(0).get("name").equals("letter.doc") ? reader.document(0) : reader.document(1);
		assertEquals(doc.getPath(), d.get("path"));
		// Size is stored as the length divided by 1024 and truncated, and date as the raw
		// millisecond timestamp.
		assertEquals(String.valueOf(doc.length() / 1024), d.get("size"));
		assertEquals(String.valueOf(doc.lastModified()), d.get("date"));
		// contents is the extracted text followed by a space and the file name without its
		// extension.
		assertTrue(d.get("contents").matches("(?s)alpha common words\\s* letter"));
		assertEquals("alpha common words", d.get("summary").trim());
		reader.close();
	}

	@Test
	public void searchFindsHighlightsAndExcludes() throws IOException {
		String index = index();
		List<Document> hits = Search.search(null, "alpha", index, null);
		assertEquals(1, hits.size());
		assertEquals("letter.doc", hits.get(0).get("name"));
		// Matches in the highlight field are wrapped in a font tag with a yellow background.
		assertTrue(hits.get(0).get("highlight").contains("<font style='background-color:#FFFF00'>alpha</font>"));
		assertEquals(2, Search.search("contents", "common", index).size());
		assertEquals("minutes", Search.search(null, "minutes", index).get(0).get("name").replace(".docx", ""));
		// The exclusion list holds extensions: "doc" drops letter.doc but keeps minutes.docx.
		hits = Search.search(null, "common", index, Arrays.asList("doc"));
		assertEquals(1, hits.size());
		assertEquals("minutes.docx", hits.get(0).get("name"));
		// A missing index folder gives an empty list instead of an error.
		assertTrue(Search.search(null, "alpha", new File(tmp.getRoot(), "none").getPath(), null).isEmpty());
	}

	/** This process's open files below f (Linux /proc). */
	static int openFiles(File f) throws IOException {
		int n = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// A descriptor counts when its link target lies under the canonical path. Links
				// that cannot be read are skipped.
				n += Files.readSymbolicLink(fd.toPath()).startsWith(f.getCanonicalFile().toPath()) ? 1 : 0;
			} catch (IOException e) {
			}
		}
		return n;
	}

	@Test
	public void parserAndSearchLeaveNoFileOpen() throws IOException {
		ParserFactory.getParser(docx);
		assertEquals(0, openFiles(docx));
		Search.search(null, "alpha", index(), null);
		assertEquals(0, openFiles(new File(index())));
	}

	static final String CONVERTER = "\"C:\\Program Files\\PDFCreator\\COM\\Windows Scripting Host\\VBScripts\\Convert2PDF.vbs\" ";

	@Test
	public void fileConvertorWritesTheBatchForWordFiles() throws IOException {
		File bat = new File("C:\\Convert2PDF.bat");
		FileConvertor.main(new String[] {root.getPath()});
		List<String> lines = Files.readAllLines(bat.toPath());
		// Each Word file gives two lines, a convert command and a del of the source, and notes.txt
		// gives none.
		assertEquals(4, lines.size());
		for (File f : new File[] {doc, docx}) {
			int i = lines.indexOf(CONVERTER + "\"" + f.getAbsolutePath() + "\"");
			assertTrue(i >= 0);
			assertEquals("del \"" + f.getAbsolutePath() + "\"", lines.get(i + 1));
		}
		Vector<String> list = new Vector<String>();
		list.add("/x/a b.doc");
		// toPDF replaces the batch with just the given list. An empty list writes no file at all.
		FileConvertor.toPDF(list);
		assertEquals(Arrays.asList(CONVERTER + "\"/x/a b.doc\"", "del \"/x/a b.doc\""), Files.readAllLines(bat.toPath()));
		bat.delete();
		FileConvertor.toPDF(new Vector<String>());
		assertFalse(bat.exists());
	}
}
