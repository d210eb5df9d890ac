package com.businessobjects.foundation.logging;

/**
 * Stand-in for a Crystal Reports logging class, which the applet only preloads by name.
 */
public class LoggerManager {
}
