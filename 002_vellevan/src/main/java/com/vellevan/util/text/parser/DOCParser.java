/*
 * Reads a Word 97–2003 binary file through POI's HWPFDocument and WordExtractor into the inherited
 * content field; any Throwable is only logged by its message, which leaves content unchanged.
 */
package com.vellevan.util.text.parser;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;

/**
 * 
 * To parse the text content from the file (Microsoft Office 97 - 2003 supported)
 */
public class DOCParser extends AbstractParser
{

  public void parse(File file)
  {
    FileInputStream fi = null;
    try
    {
      fi = new FileInputStream(file);
      WordExtractor extractor = new WordExtractor(new HWPFDocument(fi));
      content = extractor.getText();

      fi.close();
      // Cleared after a normal close so the finally block does not close the stream a second time.
      fi = null;
    }
    catch (Throwable  ex)
    {
      logger.error(ex.getMessage());
    }
    finally
    {
      if (fi != null)
      {
        try
        {
          fi.close();
        }
        catch (Exception ignore) { }
      }
    }
  }

}
