package com.vellevan.applet;

/**
 * <p>
 * ClassPreLoader.java
 * </p>
 * <p>
 * The class loader to load all jasper and crystal report class.
 * </p>
 * 
 */
class ClassPreLoader {

	public ClassPreLoader(AppletProgressBar pProgressBar, String[] pClasses) {
		for (int i = 0; i < pClasses.length; i++)
			try {
				Class.forName(pClasses[i]);
				pProgressBar.updateProgress();
			} catch (Exception exception) {
				// a class that is not there still counts, so the bar reaches its end and closes
				pProgressBar.updateProgress();
			}

	}
}
