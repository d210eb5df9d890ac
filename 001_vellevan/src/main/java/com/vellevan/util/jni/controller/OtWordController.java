/*
 * Drives Microsoft Word over COM through JACOB. initWordApp starts one Word application, held in a
 * static field shared by every controller. openDocument opens a file and hooks a WordEvents sink
 * onto it, and the replace methods edit text by moving Word's Selection. Calls need this order:
 * initWordApp, then openDocument, then edits, save or close, then quit or releaseResource to end
 * Word and leave the COM apartment. When Word closes the document, WordEvents saves it unless it
 * was opened read-only, and it may hand the document to JacobAdaptor for upload.
 */
package com.vellevan.util.jni.controller;

import com.vellevan.util.jni.JacobAdaptor;
import com.vellevan.util.jni.model.OtWordDocumentObj;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.DispatchEvents;
import com.jacob.com.Variant;

import java.util.Iterator;

import org.json.simple.JSONObject;

public class OtWordController {
	/**
	 * Static, so every controller instance shares the one Word process; setWordApp, though an
	 * instance method, replaces it for all of them, and quit sets it to null.
	 */
	private static ActiveXComponent wordApp; // Word Application

	private Dispatch currentDoc = null; // Stores the current document Dispatch


	// Provides Selection for the Word Document; used to read and write the Word Document
	private Dispatch currentSelection = null;
		
	/**
	 * Event sink created by addListener for currentDoc; quit and releaseResource release it before
	 * Word is told to quit.
	 */
	private DispatchEvents de = null;

	/**
	 * Set by openDocument and read by WordEvents.Close to decide whether to upload after saving.
	 */
	protected boolean quitAndUpload = false;
	
	private JacobAdaptor otJacobAdaptor = null;
	private OtWordDocumentObj wdo = null;
	/**
	 * Set by openDocument; when true, WordEvents.Close neither saves nor uploads.
	 */
	private boolean readOnly = false;

	public OtWordController(final JacobAdaptor otJacobAdaptor) {
		super();
		wdo = new OtWordDocumentObj();
		this.otJacobAdaptor = otJacobAdaptor;
	}
	
	/********************************************************************************************/
	// COM related
	public void initWordApp() {
		// Enters a multithreaded COM apartment on the calling thread; the matching
		// ComThread.Release is in quit and releaseResource.
		ComThread.InitMTA();
		setWordApp(new ActiveXComponent("Word.Application")); // Start Word
	}
	

	private Dispatch getDocumentsDispatch() {
		return getWordApp().getProperty("Documents").toDispatch();
	}

	private Dispatch getSelection() {
		// Cached after the first call and cleared by quit and releaseResource, so a new Word
		// application gets its own Selection.
		if (currentSelection == null) currentSelection = getWordApp().getProperty("Selection").toDispatch();
		return currentSelection;
	}

	
	private Dispatch getTables() {
		// Reads from currentDoc, so a document must be open; after close it is null.
		return Dispatch.get(currentDoc, "Tables").toDispatch();
	}
	
	private int getTablesCount() {
		return Dispatch.get(getTables(), "Count").getInt();
	}

	

	private Dispatch getTable(int index) {
		return Dispatch.call(getTables(), "Item", new Variant(index)).toDispatch();
	}
	
	
	private Dispatch getTableColumns(Dispatch table) {
		return Dispatch.get(table, "Columns").toDispatch();
	}

	private int getTableColumnsCount(Dispatch table) {
		return Dispatch.get(table, "Count").getInt();
	}
	
	
	private Dispatch getTableRows(Dispatch table) {
		return Dispatch.get(table, "Rows").toDispatch();
	}
	
	private int getTableRowsCount(Dispatch table) {
		return Dispatch.get(table, "Count").getInt();
	}
	
	

	/**
	 * Calls Item on the given dispatch, so it must be a Columns collection from getTableColumns,
	 * not the table itself; Word numbers items from 1.
	 */
	private Dispatch getTableColumn(Dispatch table, int index) {
		return Dispatch.call(table, "Item", new Variant(index)).toDispatch();
	}
	/**
	 * Same as getTableColumn, but expects the Rows collection from getTableRows.
	 */
	private Dispatch getTableRow(Dispatch table, int index) {
		return Dispatch.call(table, "Item", new Variant(index)).toDispatch();
	}
	
	private Dispatch getCell(Dispatch table, int rowNumber, int columnNumber) {
		// Row and column numbers are 1-based as in Word, so getCell(table, 1, 1) is the top-left
		// cell.
		return Dispatch.call(table, "Cell", new Variant(rowNumber), new Variant(columnNumber)).toDispatch();
	}
		
	
	public void setWordAppVisible(boolean wordAppVisibility) {
		getWordApp().setProperty("Visible", new Variant(wordAppVisibility));
	}
	
	/********************************************************************************************/
	private void setText(String text) {
		Dispatch.put(getSelection(), "Text", text);
	}

	/**
	 * Find and Select the Text in the Word
	 * 
	 * @param text
	 *            Text to search for
	 * @return true if the text was found
	 */
	private boolean find(String text) {
		// Null or empty text returns false at once, which also ends the replace loop for such a
		// key without touching the document.
		if (text == null || text.equals("")) return false;
		getWordApp();
		Dispatch select = getSelection();
		// Uses the Selection's own Find object, so a successful Execute moves the selection onto
		// the match and the next search starts from there.
		Dispatch find = ActiveXComponent.call(select, "Find").toDispatch();
		Dispatch.put(find, "Text", text);
		Dispatch.put(find, "Forward", "True");
		Dispatch.put(find, "Format", "True");
		Dispatch.put(find, "MatchCase", "False");
		Dispatch.put(find, "MatchWholeWord", "False");
		Dispatch.put(find, "Wrap", "1");
		return Dispatch.call(find, "Execute").getBoolean();
	}

	/**
	 * Replace Text In Word
	 * 
	 * @param replaceData
	 *            Maps each text to be replaced to the text to put in the Word
	 */
	public void replace(JSONObject replaceData) {
		Iterator replaceIterator = replaceData.keySet().iterator();
		String key = null;
		String replaceText = null;
		while (replaceIterator.hasNext()) {
			key = (String) replaceIterator.next();
			replaceText = (String) replaceData.get(key);

			// Each hit is overwritten and the selection moved right past the new text, so the next
			// search continues after it; the loop ends when Execute finds no more matches.
			while (this.find(key)) {
				Dispatch.put(getSelection(), "Text", replaceText);
				Dispatch.call(getSelection(), "MoveRight");
			}
		}
	}

	/**
	 * The following replaceTextInHeaderFooter method is an example of having to
	 * move through a Word Doc to perform a replace function
	 */
	public void replaceTextInHeaderFooter(JSONObject replaceData) {
		Dispatch activeWindow = Dispatch.get(currentDoc, "ActiveWindow").toDispatch();
		Dispatch activePane = Dispatch.get(activeWindow, "View").toDispatch();

		try {
			System.out.println("-- replaceTextInHeaderFooter --");
			// Moves editing into the current page footer, as the log line says; every selection
			// move below happens there.
			Dispatch.put(activePane, "SeekView", new Variant(10));
			System.out.println(" SeekView " + "wdSeekCurrentPageFooter");

			// Strip the first and last character of each key
			JSONObject rd = new JSONObject();
			Iterator it = replaceData.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = (String) replaceData.get(key);
				// For example, the key "#DOB#" becomes "DOB"; a one-character key throws here, and
				// the catch below absorbs that before SeekView is reset.
				rd.put(key.substring(1, key.length() - 1), value);
			}

			// Fixed cursor moves: three down, two right and one up reach the first field, then
			// each later field is two rows below. They land on the intended cells only if the
			// footer has the matching layout.
			Dispatch.call(getSelection(), "MoveDown");
			Dispatch.call(getSelection(), "MoveDown");
			Dispatch.call(getSelection(), "MoveDown");

			Dispatch.call(getSelection(), "MoveRight");
			Dispatch.call(getSelection(), "MoveRight");
			Dispatch.call(getSelection(), "MoveUp");
			Dispatch.put(getSelection(), "Text", rd.get("PatientNo"));
			
			Dispatch.call(getSelection(), "MoveDown");
			Dispatch.call(getSelection(), "MoveDown");
			Dispatch.put(getSelection(), "Text", rd.get("PatFName") + " " + rd.get("PatGName")); 
			
			Dispatch.call(getSelection(), "MoveDown");
			Dispatch.call(getSelection(), "MoveDown");
			Dispatch.put(getSelection(), "Text", rd.get("DOB"));
			
			Dispatch.call(getSelection(), "MoveDown");
			Dispatch.call(getSelection(), "MoveDown");
			Dispatch.put(getSelection(), "Text", rd.get("PatientSex"));
			
			Dispatch.call(getSelection(), "MoveDown");
			Dispatch.call(getSelection(), "MoveDown");
			Dispatch.put(getSelection(), "Text", rd.get("OperationRoom"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Placed outside the try so the view leaves the footer even when a step above failed.
		Dispatch.put(activePane, "SeekView", new Variant(0));
		System.out.println("-- replaceTextInHeaderFooter END --");
	}

	/********************************************************************************************/

	/**
	 * Open the File in Word
	 * 
	 * @param path
	 * @param read_Only
	 * @param wordVisible
	 * @param quitAndUpLoad
	 * @return the opened document
	 */
	public Dispatch openDocument(String path, boolean read_Only, boolean wordVisible, boolean quitAndUpLoad) {
		// Goes through getWordApp, so initWordApp must have run first.
		setWordAppVisible(wordVisible);
		quitAndUpload = quitAndUpLoad;
		readOnly = read_Only;

		wdo.setCurrentDocPath(path);

		// Passes the path, true and the read-only flag as Open's first three arguments; the result
		// becomes currentDoc, which all later document calls use.
		currentDoc = Dispatch.invoke(getDocumentsDispatch(), "Open", Dispatch.Method,
				new Object[] { path, new Variant(true), new Variant(read_Only) }, new int[1]).toDispatch();

		// Must follow the assignment above, since the sink is bound to currentDoc.
		addListener();

		return currentDoc;
	}

	public void showAppOnTop(){
		Dispatch.invoke(wordApp, "Activate", Dispatch.Method, new Object[] { }, new int[1]);
	}
	
	/**
	 * Add listeners to the events which occurred in Word Doc
	 */
	public void addListener() {
		de = new DispatchEvents(currentDoc, new WordEvents(), currentDoc.getProgramId());
	}

	public void saveFileAs(String saveFilePath) {
		Dispatch.invoke(currentDoc, "SaveAs", Dispatch.Method, new Object[] { saveFilePath, new Variant(0) }, new int[1]);
	}
	
	public void save() {
		Dispatch.invoke(currentDoc, "Save", Dispatch.Method, new Object[] {}, new int[1]);
	}
	public void close(){
		// Passes true as Close's first argument. Clearing currentDoc afterwards makes later
		// document calls fail until openDocument runs again.
		Dispatch.invoke(currentDoc, "Close", Dispatch.Method, new Object[] {new Variant(true)}, new int[1]);
		currentDoc = null;
	}

	/**
	 * de must be stop listening to the events immediately in Word before quiting a Word
	 * 
	 */
	public void quit() {
		try {
			// The document is closed while de still listens, so WordEvents.Close can save and
			// upload; de is released only after that. An exception anywhere skips the remaining
			// steps and leaves the fields as they were.
			close();
			de.safeRelease();
			getWordApp().invoke("Quit", new Variant[0]);
			// released also under the multithreaded apartment that initWordApp enters
			System.out.println("release COM");
			ComThread.Release();
			currentDoc = null;
			currentSelection = null;
			setWordApp(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void releaseResource(){
		// Unlike quit, this does not close the document first, and it checks de for null.
		if (de != null) de.safeRelease();
		getWordApp().invoke("Quit", new Variant[0]);
		ComThread.Release();
		currentDoc = null;
		currentSelection = null;
		setWordApp(null);
	}
	
	/********************************************************************************************/
	
	public static ActiveXComponent getWordApp() {
		return wordApp;
	}

	public void setWordApp(ActiveXComponent w) {
		wordApp = w;
	}

	public JacobAdaptor getOtJacobAdaptor() {
		return otJacobAdaptor;
	}

	public void setOtJacobAdaptor(JacobAdaptor otJacobAdaptor) {
		this.otJacobAdaptor = otJacobAdaptor;
	}

	public OtWordDocumentObj getWdo() {
		return wdo;
	}

	public void setWdo(OtWordDocumentObj wdo) {
		this.wdo = wdo;
	}

	/**
	 * Returns the controller itself; WordEvents uses it to reach the outer instance.
	 */
	public OtWordController getInstance() {
		return this;
	}
	
	/********************************************************************************************/
	public class WordEvents {
				
		/**
		 * When the Document Close: save it unless it was opened read-only
		 * @param args
		 */
		public void Close(Variant[] args) {
			System.out.println("Quit: " + getInstance().getWdo().getDestinationPath());
			// readOnly and quitAndUpload hold the values from the most recent openDocument call.
			if (!readOnly) {
				getInstance().save();

				if (quitAndUpload) {
					JacobAdaptor.uploadDocument(getInstance(), getWdo(), true);
				}
			}
		}
	}
	/********************************************************************************************/

}
