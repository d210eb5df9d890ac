package com.jacob.activeX;

import java.util.ArrayList;
import java.util.List;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

/**
 * Stand-in for Jacob's COM component started from a program id (Word through COM can't be had
 * here): "Word.Application" gives a plain Word. Its Documents open files as text
 * (WordDocument), its Selection works on the last opened document, Visible and Activate are
 * taken (there is no window to show), and Quit ends it, dropping its documents unsaved.
 */
public class ActiveXComponent extends Dispatch {

	/** The open documents; the last one is the active one. */
	final List<WordDocument> documents = new ArrayList<WordDocument>();

	private final Dispatch documentsDispatch = new Dispatch() {
		protected Object callMember(String name, Object[] args) {
			if (!name.equals("Open")) {
				return super.callMember(name, args);
			}
			// Open(FileName, ConfirmConversions, ReadOnly)
			WordDocument doc = new WordDocument(ActiveXComponent.this, (String) value(args[0]));
			documents.add(doc);
			return doc;
		}
	};

	private final Dispatch selection = new Dispatch() {
		protected Object callMember(String name, Object[] args) {
			return active().selectionCall(name);
		}

		protected void putMember(String name, Object value) {
			if (!name.equals("Text")) {
				super.putMember(name, value);
			}
			active().setSelectedText(value == null ? "" : value.toString());
		}
	};

	public ActiveXComponent(String programId) {
		if (!programId.equals("Word.Application")) {
			throw new IllegalArgumentException("no COM program " + programId + " here");
		}
	}

	private WordDocument active() {
		if (documents.isEmpty()) {
			throw new IllegalStateException("no document is open");
		}
		return documents.get(documents.size() - 1);
	}

	public Variant getProperty(String name) {
		return Dispatch.get(this, name);
	}

	public void setProperty(String name, Variant value) {
		Dispatch.put(this, name, value);
	}

	public Variant invoke(String name, Variant[] args) {
		return Dispatch.call(this, name, (Object[]) args);
	}

	public static Variant call(Dispatch target, String name) {
		return Dispatch.call(target, name);
	}

	protected Object getMember(String name) {
		if (name.equals("Documents")) {
			return documentsDispatch;
		} else if (name.equals("Selection")) {
			return selection;
		}
		return super.getMember(name);
	}

	protected void putMember(String name, Object value) {
		if (!name.equals("Visible")) {
			super.putMember(name, value);
		}
	}

	protected Object callMember(String name, Object[] args) {
		if (name.equals("Quit")) {
			documents.clear();
		} else if (!name.equals("Activate")) {
			return super.callMember(name, args);
		}
		return null;
	}
}
