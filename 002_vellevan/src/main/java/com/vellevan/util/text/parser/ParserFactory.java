package com.vellevan.util.text.parser;

import java.io.File;

/**
 * 
 * To get the parser of a file by its extension; the file is parsed already
 */
public class ParserFactory
{

  /**
   * @return the parsed parser, or null when the file type is not supported
   */
  public static Parser getParser(File file)
  {
    String name = file.getName().toLowerCase();
    Parser parser = null;
    if (name.endsWith(".doc"))
      parser = new DOCParser();
    else if (name.endsWith(".docx"))
      parser = new DOCXParser();
    else
      return null;
    parser.parse(file);
    return parser;
  }

}
