/*
 * Builds a Lucene Document for a file from the text of a parser chosen by ParserFactory, returning
 * null when no parser exists, which callers treat as skip. Text fields hold the searchable content
 * and a summary; string fields hold the file attributes.
 */
package com.vellevan.util.search;

import com.vellevan.util.text.parser.Parser;
import com.vellevan.util.text.parser.ParserFactory;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;

/**
 * Creating Document object for Lucene from physical documents.
 *
 */
public class LuceneDocument {

    /**
     * The entry method
     *
     * @param file the file to be indexed
     * @return Document The wrapped document object
     * @throws FileNotFoundException
     */
    public static Document getDocument(File file) throws FileNotFoundException {
        Document doc = null;

        try {
            Parser parser = ParserFactory.getParser(file);
            if (parser != null) {
                doc = new Document();
                String contents = parser.getContent();
                // The filename stem is appended so a query on the name also matches the contents
                // field.
                doc.add(new TextField("contents", contents + " " + getFilenameWithoutExtension(file), Field.Store.YES));
                // The summary keeps at most the first 500 characters, so 120 characters of content
                // give all 120.
                int summarysize = Math.min(contents.length(), 500);
                String summary = contents.substring(0, summarysize);
                doc.add(new TextField("summary", summary, Field.Store.YES));
            }
        } catch (Exception e) {
        }

        // add the file attributes
        if (doc != null) {
            doc.add(new StringField("name", file.getName(), Field.Store.YES));
            // Whole kilobytes rounded down, so 2047 bytes gives "1".
            doc.add(new StringField("size", String.valueOf(file.length() / 1024), Field.Store.YES));
            doc.add(new StringField("date", String.valueOf(file.lastModified()), Field.Store.YES));
            // Indexer replaces existing entries by matching this path term.
            doc.add(new StringField("path", file.getPath(), Field.Store.YES));
            doc.add(new LongField("modified", file.lastModified(), Field.Store.NO));
        }

        return doc;
    }

    private static String getFilenameWithoutExtension(File f) {
        try {
            // "a.b.pdf" gives "a"; with no dot, indexOf returns -1, substring throws and the full
            // name is returned.
            return f.getName().substring(0,
                    f.getName().indexOf("."));
        } catch (Exception e) {
            return f.getName();
        }
    }
}
