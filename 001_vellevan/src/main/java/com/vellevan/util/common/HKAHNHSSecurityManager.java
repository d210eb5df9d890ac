package com.vellevan.util.common;

import java.net.SocketPermission;
import java.security.Permission;

/**
 * The security manager installed by the applet in place of the plug-in's sandbox. It grants what
 * the applet's jobs do (files, printing, native libraries, processes, windows); once
 * setCurrentHost has recorded the page's host, socket connections go only to that host.
 * Resolving a name (port -1) stays allowed.
 */
public class HKAHNHSSecurityManager extends SecurityManager {

	private static String currentHost = null;

	public static void setCurrentHost(String host) {
		currentHost = host;
	}

	public void checkPermission(Permission perm) {
		String host = currentHost;
		if (host != null && perm instanceof SocketPermission && perm.getActions().indexOf("connect") > -1
				&& !new SocketPermission(host, "connect").implies(perm)) {
			throw new SecurityException("connection to " + perm.getName() + " denied: only " + host + " is allowed");
		}
	}

	public void checkPermission(Permission perm, Object context) {
		checkPermission(perm);
	}
}
