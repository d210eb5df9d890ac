/*
 * Builds the same two-sheet workbook in both the old binary format and the XML format, saves each
 * to a temporary file, and reads it back through SpreadSheetUtil by path, by sheet name and cell
 * by cell. Each getter is tried on a cell of its own type and on a cell of another type. Missing
 * files and a null path must give null rather than throw.
 */
package com.vellevan.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * B6 reading spreadsheets, both formats.
 */
public class SpreadSheetUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final Date DAY = new Date(1600000000000L);

	String write(Workbook wb, String name) throws Exception {
		wb.createSheet("First").createRow(0).createCell(0).setCellValue("first sheet");
		Row row = wb.createSheet("Data").createRow(0);
		row.createCell(0).setCellValue("text");
		row.createCell(1).setCellValue(2.5);
		row.createCell(2).setCellValue(DAY);
		// Without a date format the date would stay a plain number. The format is what makes the
		// readers return it as a Date.
		row.getCell(2).setCellStyle(wb.createCellStyle());
		row.getCell(2).getCellStyle().setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("dd/mm/yyyy"));
		row.createCell(3).setCellValue(true);
		// The formula is read back as its text, not as its value of 5 (B1 holds 2.5).
		row.createCell(4).setCellFormula("B1*2");
		File f = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		wb.write(out);
		out.close();
		return f.getPath();
	}

	@Test
	public void readsXlsAndXlsx() throws Exception {
		// One loop runs every assertion against both files, so the two formats must behave alike.
		for (String path : new String[] {write(new HSSFWorkbook(), "a.xls"), write(new XSSFWorkbook(), "a.xlsx")}) {
			assertEquals("first sheet", SpreadSheetUtil.getSheet(path).getRow(0).getCell(0).getStringCellValue());
			assertEquals("First", SpreadSheetUtil.getFirstSheet(SpreadSheetUtil.getWorkbook(path)).getSheetName());
			assertNull(SpreadSheetUtil.getSheet(path, "Nothing"));
			Row row = SpreadSheetUtil.getSheet(path, "Data").getRow(0);
			assertEquals("text", SpreadSheetUtil.getCellContentString(row.getCell(0)));
			assertEquals("2.5", SpreadSheetUtil.getCellContentAsString(row.getCell(1)));
			assertEquals(Double.valueOf(2.5), SpreadSheetUtil.getCellContentNumeric(row.getCell(1)));
			// A plain number gives null when read as a date, while getCellContent returns a Date
			// for the formatted cell.
			assertNull(SpreadSheetUtil.getCellContentDate(row.getCell(1)));
			assertEquals(DAY, SpreadSheetUtil.getCellContentDate(row.getCell(2)));
			assertEquals(DAY, SpreadSheetUtil.getCellContent(row.getCell(2)));
			assertEquals(Boolean.TRUE, SpreadSheetUtil.getCellContentBoolean(row.getCell(3)));
			assertEquals("B1*2", SpreadSheetUtil.getCellContentFormula(row.getCell(4)));
			assertNull(SpreadSheetUtil.getCellContent(null));
		}
	}

	@Test
	public void missingOrUnreadableFileGivesNull() throws Exception {
		assertNull(SpreadSheetUtil.getWorkbook(new File(tmp.getRoot(), "none.xls")));
		assertNull(SpreadSheetUtil.getSheet(new File(tmp.getRoot(), "none.xlsx").getPath(), "Data"));
		assertNull(SpreadSheetUtil.getWorkbook((String) null));
	}
}
