package com.vellevan.util.search;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.IOUtils;
import org.apache.lucene.util.Version;

/**
 * Search class to search a word from indexed documents
 *
 */
public class Search {

	/** Logger for this class */
    protected static Log log = LogFactory.getLog(Search.class);

    /**
     * Caps the result count. Excluded hits still count toward it, so fewer than 200 may come back.
     */
    private static final int maxHits = 200;
    private static final int maxNumFragmentsRequired = 4;
    private static final String fragmentSeparator = "&nbsp;...&nbsp;";

    /**
     * search()
     *
     * search a word from indexed documents
     *
     * @param searchField {@link String}
     * @param searchQuery {@link String}
     * @param indexPath {@link String}
     * @return {@link List}
     */
    public static List<Document> search(String searchField, String searchQuery, String indexPath) {
    	return search(searchField, searchQuery, indexPath, null);
    }

    /**
     * search()
     *
     * search a word from indexed documents
     *
     * @param searchField {@link String}
     * @param searchQuery {@link String}
     * @param indexPath {@link String}
     * @param fileExtExclude {@link List} - the file extension list to exclude the search result.
     * @return {@link List}
     */
    public static List<Document> search(String searchField, String searchQuery, String indexPath, List<String> fileExtExclude) {
    	log.info("Launch search[" + searchField + "][" + searchQuery + "][" + indexPath + "]");

        List<Document> resultDocs = new ArrayList<Document>();
        IndexReader reader = null;

        try {
            if (!indexPath.endsWith(File.separator)) {
                indexPath += "/";
            }

            // The index must already exist at this path; if it does not, the catch below returns
            // an empty list.
            reader = DirectoryReader.open(FSDirectory.open(new File(indexPath)));
            //Create index searcher class to search for documents in index
            IndexSearcher searcher = new IndexSearcher(reader);
            //Search the specified field if specified, otherwise search the contents field
            if (searchField == null) {
                // A null field means searching the "contents" field that LuceneDocument fills.
                searchField = "contents";
            }
            //Create a new Analyser
            Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_46);
            //Create a new QueryParser and specify the version, field to apply the queries to and analyser
            QueryParser parser = new QueryParser(Version.LUCENE_46, searchField, analyzer);
            //Create new query using the specified searchquery string
            Query query = parser.parse(searchQuery);
            //Get the results
            TopDocs results = searcher.search(query, maxHits);
            //Score docs (i.e. results) array for the search
            ScoreDoc[] hits = results.scoreDocs;

            //Apply highlighting to the returned hits
            //Format the highlighted text to have yellow color background using HTML font
            Highlighter highlighter = new Highlighter(new SimpleHTMLFormatter("<font style='background-color:#FFFF00'>", "</font>"), new QueryScorer(query));

            // Built only for the log line at the end; it has no effect on filtering.
            StringBuffer fileExtExcludeStr = new StringBuffer();
            if (fileExtExclude != null) {
            	for (String ext : fileExtExclude) {
            		if (fileExtExcludeStr.length() > 0) {
            			fileExtExcludeStr.append(",");
            		}
            		fileExtExcludeStr.append(ext);
            	}
            }

            Document doc = null;
            String contents = null;
            String highlight = null;
			TokenStream stream = null;
			int finalHit = 0;

			log.info("total hits:[" + results.totalHits + "]");

			// scoreDocs holds at most maxHits entries, so both bounds are needed to stay within
			// the array.
			for (int i = 0; i < results.totalHits && i < maxHits; i++) {
                doc = searcher.doc(hits[i].doc);
                boolean isAddDoc = true;

                try {
                	// Extensions are compared without a dot and case-sensitively: "pdf" excludes
                	// "a.pdf" but not "a.PDF" or ".pdf".
                	if (fileExtExclude != null && fileExtExclude.contains(FilenameUtils.getExtension(doc.get("path")))) {
                		isAddDoc = false;
                	}
                } catch (Exception e) {
                }

                if (isAddDoc) {
                    // highlight contents
                    contents = doc.get("contents");
                    stream = analyzer.tokenStream("contents", new StringReader(contents));
                    // Returns at most four fragments joined by the separator. An empty result
                    // falls back to the stored summary below.
                    highlight = highlighter.getBestFragments(stream, contents, maxNumFragmentsRequired, fragmentSeparator);

                    if (highlight != null && highlight.length() > 0) {
                        // The highlight is added only to the returned Document, not to the index.
                        doc.add(new TextField("highlight", highlight, Field.Store.YES));
                    } else {
                        doc.add(new TextField("highlight", doc.get("summary"), Field.Store.YES));
                    }

                    resultDocs.add(doc);

                    finalHit ++;
                }
            }

            log.info("final hits:[" + finalHit + "] (exclude:" + fileExtExcludeStr.toString() + ")");

        } catch (Exception e) {
        	log.error(e.getMessage(), e);
            e.printStackTrace();
        } finally {
            IOUtils.closeWhileHandlingException(reader);
        }

        // Any failure returns the hits collected so far, possibly none, rather than throwing.
        return resultDocs;
    }
}
