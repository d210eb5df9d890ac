package com.vellevan.applet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;

/**
 * <p>
 * AppletProgressBar.java
 * </p>
 * <p>
 * The progress bar frame shown while classes are preloaded.
 * </p>
 * 
 */
public class AppletProgressBar extends Frame {
	
	// The number of completed steps
	private int vCount;

	// The total number of steps
	private int vMax;

	private static final int vFrameBottom = 12;

	/**
	 * <p>
	 * AppletProgressBar constructor class.<br>
	 * To show progress bar of Applet and CrystalReport load complete percentage
	 * </p>
	 * 
	 * @param pFrameName
	 * @param pMax
	 * 
	 */
	public AppletProgressBar(String pFrameName, int pMax) {
		super(pFrameName);
		setResizable(false);
		vCount = 0;
		vMax = pMax;
		setResizable(false);
		setLayout(null);
		addNotify();
		resize(insets().left + insets().right + 379, insets().top
				+ insets().bottom + vFrameBottom);
	}

	public synchronized void show() {
		move(50, 50);
		super.show();
	}

	/**
	 * <p>
	 * updateProgress()
	 * </p>
	 * To update the percentage of class loading
	 * 
	 */
	public void updateProgress() {
		vCount++;
		if (vCount == vMax)
			dispose();
		else
			repaint();
	}

	public void paint(Graphics graphics) {
		Dimension dimension = size();
		double percent = (vCount * 100.0) / vMax;
		int barWidth = (dimension.width * vCount) / vMax;
		graphics.setColor(Color.pink);
		graphics.fillRect(0, 0, barWidth, dimension.height);
		String percentText = String.valueOf((int) percent) + " %";
		graphics.setColor(Color.black);
		FontMetrics fontmetrics = graphics.getFontMetrics(graphics.getFont());
		int textWidth = fontmetrics.stringWidth(percentText);
		graphics.drawString(percentText, (dimension.width - textWidth) / 2, vFrameBottom);
	}

	/**
	 * Closes the frame on a window destroy event.
	 */
	public boolean handleEvent(Event event) {
		if (event.id == Event.WINDOW_DESTROY) {
			dispose();
			return true;
		} else {
			return super.handleEvent(event);
		}
	}
}
