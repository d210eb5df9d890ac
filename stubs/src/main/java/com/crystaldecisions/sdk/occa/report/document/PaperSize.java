package com.crystaldecisions.sdk.occa.report.document;

import javax.print.attribute.standard.MediaSizeName;

/**
 * Stand-in for the Crystal Reports print engine (a renderer that can't be had here): paper sizes.
 */
public enum PaperSize {
	paperA4(MediaSizeName.ISO_A4), paperA5(MediaSizeName.ISO_A5);

	private final MediaSizeName media;

	PaperSize(MediaSizeName media) { this.media = media; }

	public MediaSizeName getMedia() { return media; }
}
