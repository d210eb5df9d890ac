package com.jacob.com;

/**
 * Stand-in for Jacob's native library loader (Word through COM can't be had here):
 * it names a DLL and loads nothing.
 */
public class LibraryLoader {

	public static String getPreferredDLLName() {
		return "jacob-1.18-" + (System.getProperty("os.arch").contains("64") ? "x64" : "x86");
	}

	public static void loadJacobLibrary() {
	}
}
