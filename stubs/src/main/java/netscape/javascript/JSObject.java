package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser plug-in's JavaScript bridge (a browser page's window).
 * There is no browser here: the page window prints each script it is asked to run on
 * standard output, as the stand-in plug-in host's page.
 */
public class JSObject {

	private static final JSObject WINDOW = new JSObject();

	public static JSObject getWindow(Applet applet) {
		return WINDOW;
	}

	public Object eval(String script) {
		System.out.println("page: " + script);
		return null;
	}
}
