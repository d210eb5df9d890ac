package com.crystaldecisions.sdk.occa.report.document;

/**
 * Stand-in for the Crystal Reports print engine (a renderer that can't be had here): duplex modes.
 */
public enum PrinterDuplex { useDefault }
