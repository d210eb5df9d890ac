package com.jacob.activeX;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.jacob.com.Dispatch;

/**
 * Stand-in for a Word document reached through COM (Word can't be had here): the file's text
 * (UTF-8) is the body, and one footer text, kept in memory, stands for every header and footer.
 * The selection lies in the body or, after SeekView other than 0 (main document), in the footer.
 * Save and SaveAs write the body back; Close fires the Close event, saves unsaved changes when
 * asked to, and closes the document.
 */
class WordDocument extends Dispatch {

	private final ActiveXComponent word;

	private String path;

	private final StringBuilder body;

	private final StringBuilder footer = new StringBuilder();

	/** The text the selection lies in: the body or the footer. */
	private StringBuilder story;

	private int start = 0;

	private int end = 0;

	private boolean changed = false;

	private final Dispatch view = new Dispatch() {
		protected void putMember(String name, Object value) {
			if (!name.equals("SeekView")) {
				super.putMember(name, value);
			}
			story = ((Number) value).intValue() == 0 ? body : footer;
			start = end = 0;
		}
	};

	private final Dispatch window = new Dispatch() {
		protected Object getMember(String name) {
			return name.equals("View") ? view : super.getMember(name);
		}
	};

	WordDocument(ActiveXComponent word, String path) {
		this.word = word;
		this.path = path;
		try {
			body = new StringBuilder(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException("Word cannot open " + path, e);
		}
		story = body;
	}

	protected Object getMember(String name) {
		return name.equals("ActiveWindow") ? window : super.getMember(name);
	}

	protected Object callMember(String name, Object[] args) {
		if (name.equals("SaveAs")) {
			path = (String) value(args[0]);
			save();
		} else if (name.equals("Save")) {
			save();
		} else if (name.equals("Close")) {
			fire("Close");
			if (changed && args.length > 0 && Boolean.TRUE.equals(value(args[0]))) {
				save();
			}
			word.documents.remove(this);
		} else {
			return super.callMember(name, args);
		}
		return null;
	}

	private void save() {
		try {
			Files.write(Paths.get(path), body.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException("Word cannot save " + path, e);
		}
		changed = false;
	}

	/** Puts the text in place of the selection, which then holds the new text. */
	void setSelectedText(String text) {
		story.replace(start, end, text);
		end = start + text.length();
		changed = true;
	}

	/** Selection.Find, MoveRight, MoveDown and MoveUp (one character or line, no arguments). */
	Object selectionCall(String name) {
		if (name.equals("Find")) {
			return new Find();
		} else if (name.equals("MoveRight")) {
			start = end = (start < end || end == story.length()) ? end : end + 1;
		} else if (name.equals("MoveDown") || name.equals("MoveUp")) {
			// to the same column of the next or previous line, if there is one
			int lineStart = story.lastIndexOf("\n", end - 1) + 1;
			int target = name.equals("MoveDown") ? story.indexOf("\n", end) + 1
					: story.lastIndexOf("\n", lineStart - 2) + 1;
			if (name.equals("MoveDown") ? target > 0 : lineStart > 0) {
				int targetEnd = story.indexOf("\n", target);
				start = end = Math.min(target + end - lineStart, targetEnd < 0 ? story.length() : targetEnd);
			}
		} else {
			throw new UnsupportedOperationException("Selection." + name);
		}
		return null;
	}

	/**
	 * Selection.Find: its properties are kept; Execute looks for Text after the selection, from the
	 * start again when Wrap is not 0 (wdFindStop), ignoring case unless MatchCase, and selects it.
	 */
	private class Find extends Dispatch {

		private final Map<String, String> properties = new HashMap<String, String>();

		protected void putMember(String name, Object value) {
			properties.put(name, String.valueOf(value));
		}

		protected Object callMember(String name, Object[] args) {
			if (!name.equals("Execute")) {
				return super.callMember(name, args);
			}
			String text = properties.get("Text");
			boolean wrap = !"0".equals(properties.get("Wrap"));
			int found = indexOf(text, end, story.length());
			if (found < 0 && wrap) {
				found = indexOf(text, 0, end);
			}
			if (found >= 0) {
				start = found;
				end = found + text.length();
			}
			return Boolean.valueOf(found >= 0);
		}

		private int indexOf(String text, int from, int to) {
			boolean ignoreCase = !Boolean.parseBoolean(properties.get("MatchCase"));
			String all = story.toString();
			for (int i = from; i <= to && i + text.length() <= all.length(); i++) {
				if (all.regionMatches(ignoreCase, i, text, 0, text.length())) {
					return i;
				}
			}
			return -1;
		}
	}
}
