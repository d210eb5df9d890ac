package com.vellevan.util.common;

import java.security.Permission;

/**
 * The security manager installed by the applet in place of the plug-in's sandbox.
 */
public class HKAHNHSSecurityManager extends SecurityManager {

	private static String currentHost = null;

	public static void setCurrentHost(String host) {
		currentHost = host;
	}

	public static String getCurrentHost() {
		return currentHost;
	}

	public void checkPermission(Permission perm) {
	}

	public void checkPermission(Permission perm, Object context) {
	}
}
