package com.vellevan.util.search;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Indexer class to index the documents in a set of folders
 *
 */
public class Indexer {

	/** Logger for this class */
    protected static Log log = LogFactory.getLog(Indexer.class);

    /**
     * optimize()
     * optimize the index for a single root folder
     * @param indexFolder the index folder
     * @param rootFolder the root folder of the documents
     */
    public static void optimize(String indexFolder, String rootFolder) {
        optimize(false, indexFolder, new String[] {rootFolder});
    }

    /**
     * optimize()
     * optimize the index for a set of root folders
     * @param indexFolder the index folder
     * @param rootFolders the root folders of the documents
     */
    public static void optimize(String indexFolder, String[] rootFolders) {
        optimize(false, indexFolder, rootFolders);
    }

    /**
     * optimize()
     * Optimize the index; documents are only (re)indexed when creating
     * @param create whether to create a new index
     * @param indexFolder the index folder
     * @param rootFolders the root folders of the documents
     */
    public static synchronized void optimize(boolean create, String indexFolder, String[] rootFolders) {
        // Logged at warn so the start and end show at the default log level.
        log.warn("Started optimization for all indexes");

        try {
            File indexdir = new File(getIndexdir(indexFolder));

            Directory dir = FSDirectory.open(new File(indexFolder));
            Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_46);
            IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_46, analyzer);

            if (create == true) {
                // CREATE drops any existing index in the folder before the documents are added.
                iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE);

            } else {
                iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
            }

            IndexWriter writer = new IndexWriter(dir, iwc);

            //Add to writer
            if (create == true) {
            	// Folders are walked only when create is true; otherwise the writer is just opened
            	// and closed, adding nothing.
            	for (String f : rootFolders) {
            		indexDocs(writer, new File(f));
            	}
            }

            // Closing commits the added documents. If an exception skips this line, they are not
            // committed.
            writer.close();

        } catch (Exception e) {
        	log.error("optimize " + e.getMessage(), e);
        }

        log.warn("Finished optimization for all indexes");
    }

    /**
     * indexDocs()
     *
     * index any folder or files recursively
     * @param writer {@link IndexWriter}
     * @param file the file or folder to be indexed
     */
    private static void indexDocs(IndexWriter writer, File file) throws IOException {

        // Unreadable files and folders are skipped silently, along with everything beneath them.
        if (file.canRead()) {
            if (file.isDirectory()) {
                String[] files = file.list();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        indexDocs(writer, new File(file, files[i]));
                    }
                }
            } else {
                // index a single file
                addFile(writer, file);
            }
        }
    }

    /**
     * addFile()
     *
     * adding a file to the index
     * @param writer {@link IndexWriter}
     * @param file {@link File} to be added
     */
    public static void addFile(IndexWriter writer, File file) {
        try {
            Document doc = LuceneDocument.getDocument(file);
            if (doc != null) {
                // doc found
                if (writer.getConfig().getOpenMode() == IndexWriterConfig.OpenMode.CREATE) {
                	log.info("adding " + file.getName());
                    writer.addDocument(doc);
                } else {
                    // update existing ones (records) if in incremental mode
                	log.info("updating " + file.getName());
                    // Replaces any document whose "path" term equals this path. This only matches
                    // because LuceneDocument stores "path" as an untokenized StringField from the
                    // same getPath value.
                    writer.updateDocument(new Term("path", file.getPath()), doc);
                }
            }
        } catch (Exception e)	{
        	log.error("addFile " + file.getPath() + " " + e.getMessage(), e);
        }
    }

    /**
     * getIndexdir()
     *
     * @param indexFolder the index folder
     * @return the index folder with a trailing separator ("/" added when it has none)
     */
    private static String getIndexdir(String indexFolder) {
		if (!indexFolder.endsWith(File.separator)) {
			indexFolder += "/";
		}
    	return indexFolder;
    }

    /**
     * @param arg create flag ("Y"), index folder, root folder
     */
    public static void main(String[] arg) {

        if (arg.length >= 3) {
        	// Any first argument other than exactly "Y" appends to the index. With fewer than
        	// three arguments nothing is run.
        	boolean create = "Y".equals(arg[0]) ? true : false;
        	String indexFolder = arg[1];
        	String rootFolder = arg[2];

        	Indexer.optimize(create, indexFolder, new String[] {rootFolder});
        }
    }
}
