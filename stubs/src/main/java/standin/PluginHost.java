package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * Stand-in for a browser's Java plug-in (none exists for Java 17): it does the plug-in's part
 * and no more. It creates the applet with a code base, puts it in a Frame, calls init() and
 * start(), then takes page calls from standard input, one a line: the applet method's name and
 * its arguments separated by '|'. Each argument is converted to the parameter's type (String or
 * boolean), the public method is invoked as page JavaScript would, and the returned value, or
 * the exception, is printed on standard output. The page's applet parameters are the system
 * properties param.&lt;name&gt;, e.g. -Dparam.LISProgram=touch.
 *
 * Usage: PluginHost <code base URL ending in /> [applet class]
 */
public class PluginHost {

	public static void main(String[] args) throws Exception {
		String className = args.length > 1 ? args[1] : "com.vellevan.applet.HKAHNHSApplet";
		Applet applet = start(className, new URL(args[0]));
		System.out.println("started " + className + " at " + args[0]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().length() > 0) {
				System.out.println(call(applet, line));
			}
		}
		// as a page left open: the applet's own work (e.g. its print threads) ends before the host does
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t != Thread.currentThread() && !t.isDaemon() && !t.getName().startsWith("AWT-")) {
				t.join(60000);
			}
		}
		System.exit(0);
	}

	/** Creates the applet in a frame with the given code base, then calls init() and start(). */
	public static Applet start(String className, final URL codeBase) throws Exception {
		final Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return codeBase; }
			public URL getCodeBase() { return codeBase; }
			public String getParameter(String name) { return System.getProperty("param." + name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		Frame frame = new Frame(className);
		frame.add(applet);
		frame.setSize(200, 100);
		applet.init();
		applet.start();
		return applet;
	}

	/** Runs one page call "method|arg|..." on the applet and gives what the page would see. */
	public static String call(Applet applet, String line) {
		String[] parts = line.split("\\|", -1);
		for (Method m : applet.getClass().getMethods()) {
			if (m.getName().equals(parts[0]) && m.getParameterTypes().length == parts.length - 1) {
				Object[] values = new Object[parts.length - 1];
				for (int i = 0; i < values.length; i++) {
					values[i] = m.getParameterTypes()[i] == boolean.class
							? Boolean.valueOf(parts[i + 1]) : parts[i + 1];
				}
				try {
					Object result = m.invoke(applet, values);
					return m.getReturnType() == void.class ? "ok" : String.valueOf(result);
				} catch (InvocationTargetException e) {
					return "exception: " + e.getCause();
				} catch (Exception e) {
					return "exception: " + e;
				}
			}
		}
		return "exception: no method " + parts[0] + " with " + (parts.length - 1) + " arguments";
	}
}
