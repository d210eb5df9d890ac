package com.jacob.com;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Jacob's COM dispatch (Word through COM can't be had here): an object of the Word
 * stand-in (see ActiveXComponent). The static calls hand the property or method by name to the
 * object, which answers the members the project calls and refuses any other.
 */
public class Dispatch {

	public static final int Method = 1;

	/** The event sinks given to DispatchEvents for this object. */
	final List<Object> sinks = new ArrayList<Object>();

	public String getProgramId() {
		return getClass().getSimpleName();
	}

	public static Variant get(Dispatch target, String name) {
		return new Variant(target.getMember(name));
	}

	public static void put(Dispatch target, String name, Object value) {
		target.putMember(name, value(value));
	}

	public static Variant call(Dispatch target, String name, Object... args) {
		return new Variant(target.callMember(name, args));
	}

	public static Variant invoke(Dispatch target, String name, int kind, Object[] args, int[] errors) {
		return new Variant(target.callMember(name, args));
	}

	protected Object getMember(String name) {
		throw new UnsupportedOperationException(getProgramId() + "." + name);
	}

	protected void putMember(String name, Object value) {
		throw new UnsupportedOperationException(getProgramId() + "." + name);
	}

	protected Object callMember(String name, Object[] args) {
		throw new UnsupportedOperationException(getProgramId() + "." + name);
	}

	/** The plain value of an argument, which may be given as a Variant. */
	protected static Object value(Object arg) {
		return arg instanceof Variant ? ((Variant) arg).getValue() : arg;
	}

	/**
	 * Fires an event, as the COM object does: each sink's public method of the event's name, if it
	 * has one, gets the event's arguments. The sink's failure stays with the sink, as it would in
	 * the COM server's callback.
	 */
	protected void fire(String event, Variant... args) {
		for (Object sink : new ArrayList<Object>(sinks)) {
			try {
				Method handler = sink.getClass().getMethod(event, Variant[].class);
				handler.invoke(sink, (Object) args);
			} catch (NoSuchMethodException e) {
				// the sink does not listen to this event
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
