/*
 * Opens spreadsheet files with Apache POI, selects a sheet and reads cell values as Java objects.
 * Path overloads chain down to getWorkbook(File) and getSheet(Workbook, String). Every typed cell
 * getter delegates to getCellContent(Cell, Integer). Failures come back as null instead of
 * exceptions.
 */
package com.vellevan.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class SpreadSheetUtil {

	public static Workbook getWorkbook(String filePath){
    	// A null path returns null without touching the file system.
    	if(filePath == null)
    		return null;
    	return getWorkbook(new File(filePath));
	}

    public static Workbook getWorkbook(File file){
        try
        {
            return WorkbookFactory.create(new FileInputStream(file));
        }
        catch (InvalidFormatException e)
        {
            // Format, missing-file and I/O failures all map to null, so callers cannot tell them
            // apart.
            return null;
        }
        catch (FileNotFoundException e)
        {
            return null;
        }
        catch (IOException e)
        {
            return null;
        }
    }

	public static Sheet getSheet(String spreadSheetFilePath){
		return getSheet(spreadSheetFilePath, null);
	}

	public static Sheet getSheet(String spreadSheetFilePath, String sheetName){
    	return getSheet(getWorkbook(spreadSheetFilePath), sheetName);
	}

	public static Sheet getSheet(Workbook workbook, String sheetName){

		if(workbook == null)
			return null;

		Sheet sheet = null;

    	// A null name picks the sheet at index 0; a name with no matching sheet yields null from
    	// POI.
    	if (sheetName == null) {
    		sheet = workbook.getSheetAt(0); // assume the data is in sheet 0
        } else {
        	sheet = workbook.getSheet(sheetName);
        }

		return sheet;

	}

	public static Sheet getFirstSheet(Workbook workbook){

		if(workbook == null)
			return null;
    	return workbook.getSheetAt(0);
	}

	public static String getCellContentAsString(Cell cell){
        Object object = getCellContent(cell);
        if(object != null){
        	// Numeric cells give Double text, so 3 becomes "3.0"; date-formatted cells give
        	// Date.toString output.
        	return object.toString();
        }
        return null;
	}

	public static Object getCellContent(Cell cell){
		return getCellContent(cell, null);
	}

	public static String getCellContentString(Cell cell){
        // Forcing the string type on a non-string cell makes the POI getter throw; getCellContent
        // swallows that and returns null.
        return (String) getCellContent(cell, Cell.CELL_TYPE_STRING);
	}

	public static Double getCellContentNumeric(Cell cell){
        return (Double) getCellContent(cell, Cell.CELL_TYPE_NUMERIC);
	}

	public static Date getCellContentDate(Cell cell){
			Date date = null;
			try
			{
				// A numeric cell without date formatting produces a Double, so this cast fails;
				// the catch turns that into a null date.
				date = (Date) getCellContent(cell, Cell.CELL_TYPE_NUMERIC);
			} catch (Exception e){

			}
        return date;
	}

	public static Boolean getCellContentBoolean(Cell cell){
        return (Boolean) getCellContent(cell, Cell.CELL_TYPE_BOOLEAN);
	}

	public static String getCellContentFormula(Cell cell){
        return (String) getCellContent(cell, Cell.CELL_TYPE_FORMULA);
	}

    public static Object getCellContent(Cell cell, Integer cellType){

        Object ret = null;

        if(cell == null)
            return ret;

        // An explicit cellType overrides the cell's own type, so the getter for the requested type
        // runs even on a mismatched cell.
        int type = cellType != null ? cellType.intValue() : cell.getCellType();

        try
		{
	        switch (type) {
	        case Cell.CELL_TYPE_NUMERIC:
	            // Dates are stored as numbers, so only the cell's date format decides between Date
	            // and Double.
	            if (DateUtil.isCellDateFormatted(cell)) {
	                ret = cell.getDateCellValue();
	            } else {
	                ret = cell.getNumericCellValue();
	            }
	            break;
	        case Cell.CELL_TYPE_STRING:
	            ret = cell.getRichStringCellValue().getString();
	            break;
	        case Cell.CELL_TYPE_FORMULA:
	            ret = cell.getCellFormula();
	            break;
	        case Cell.CELL_TYPE_BLANK:
	            ret = cell.getCachedFormulaResultType();
	            break;
	        case Cell.CELL_TYPE_BOOLEAN:
	            ret = cell.getBooleanCellValue();
	            break;
	        // Any other type is read as rich text, which falls back to null if POI rejects it.
	        default:
	            ret = cell.getRichStringCellValue().getString();
	        }
        } catch(Exception e)
        {

        }
        // ret stays null when the cell was null or any getter threw.
        return ret;
    }

}
