/*
 * Base for parsers: protected fields hold the extracted text and the document's version, author,
 * date, keywords and title, which a subclass fills when parsing. The getters return them as they
 * are, null until set, and subclasses share one static logger.
 */
package com.vellevan.util.text.parser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Holds the parsed text content for the parsers
 */
public abstract class AbstractParser implements Parser
{
  protected static Log logger = LogFactory.getLog(AbstractParser.class);

  protected String content;

  protected String version;
  protected String author;
  protected String sourceDate;
  protected String keywords;
  protected String title;

  public String getVersion() { return version; }
  public String getContent() { return content; }
  public String getAuthor() { return author; }
  public String getSourceDate() { return sourceDate; }
  public String getKeywords() { return keywords; }
  public String getTitle() { return title; }

}
