package com.vellevan.util.text.parser;

import java.io.File;

/**
 * 
 * To parse the text content from the file
 */
public interface Parser {
  
  public void parse(File file);
  
  public String getVersion();
  public String getContent();
  public String getAuthor();
  public String getSourceDate();
  public String getKeywords();
  public String getTitle();
  
}
