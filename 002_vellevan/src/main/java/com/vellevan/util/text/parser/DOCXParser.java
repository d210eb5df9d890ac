/*
 * Lets POI's ExtractorFactory choose an extractor that fits the given file and stores the
 * extracted text in the inherited content field; any Throwable is only logged by its message.
 */
package com.vellevan.util.text.parser;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.POITextExtractor;
import org.apache.poi.extractor.ExtractorFactory;

/**
 * 
 * To parse the text content from the file (Microsoft Office 2007 supported)
 *
 */
public class DOCXParser extends AbstractParser
{
	protected static Log logger = LogFactory.getLog(DOCXParser.class);

	public void parse(File file)
	{
		try
		{
			POITextExtractor extractor = ExtractorFactory.createExtractor(file);
			content = extractor.getText();		
			extractor.close();
		}
		catch (Throwable  ex)
		{
			logger.error(ex.getMessage());
		}
	}
}
