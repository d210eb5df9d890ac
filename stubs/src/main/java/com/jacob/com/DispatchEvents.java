package com.jacob.com;

/**
 * Stand-in for Jacob's COM event sink (Word through COM can't be had here): the source object's
 * events go to the sink's methods of the same names until safeRelease.
 */
public class DispatchEvents {

	private final Dispatch source;

	private final Object sink;

	public DispatchEvents(Dispatch source, Object sink, String programId) {
		this.source = source;
		this.sink = sink;
		source.sinks.add(sink);
	}

	public void safeRelease() {
		source.sinks.remove(sink);
	}
}
