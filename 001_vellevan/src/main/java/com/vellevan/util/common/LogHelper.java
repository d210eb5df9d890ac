/*
 * Appends timestamped lines to a per-instance log file under a fixed root, inside a subfolder
 * named for the day. The constructor fixes a yyyyMMddHHmmss stamp, makes the day folder, sets the
 * file and writes an Init marker. Each writeLog call then opens the file in append mode, writes
 * one line and closes it. getInstance lazily keeps one shared instance, but the public constructor
 * lets callers create others, each with its own file.
 */
package com.vellevan.util.common;

import com.vellevan.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LogHelper {

	private static final String logDir = "C:\\\\hat\\log\\";
	private static String LOG_EXTENSION = ".log";

	private SimpleDateFormat FILE_DATETIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK);
	private SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",	Locale.UK);

	// timestamp used to name the log file of this instance
	private String logDateTime = null;
	
	private File logFile = null;
	
	private static LogHelper instance = null;
	
	public static LogHelper getInstance() {
		if (instance == null) {
			instance = new LogHelper();
		}
		return instance;
	}

	public LogHelper() {
		this.init();
	}
	
	private void init() {
		AccessController.doPrivileged(
				new PrivilegedAction<Object>() {
					@Override
					public Object run() {
						// This changes the default locale for the whole JVM, not only for the
						// logger.
						Locale.setDefault(Locale.UK);

						// make sure the log name is not static and only
						// valid for this instance.
						if (logDateTime == null) {
							// Instances created within the same second get the same stamp and so
							// share one file.
							logDateTime = FILE_DATETIME_FORMAT.format(Calendar.getInstance().getTime());
						}

						// make sure the logdir exist
						if (!FileUtil.isExist(logDir + logDateTime.substring(0, 8) + "\\")) {
							FileUtil.mkdirs(logDir + logDateTime.substring(0, 8) + "\\");
						}

						// set the log file path
						logFile = FileUtil.getFile(getLogFilePath());

						writeLog("---------------------Init---------------------");
						return null;
					}

				});

	}

	protected String getLogFilePath() {
		// The first eight characters of the stamp are its yyyyMMdd part. This gives one folder per
		// day and one file per stamp inside it.
		return logDir + logDateTime.substring(0, 8) + "\\" + logDateTime + LOG_EXTENSION;
	}

	public void writeLog(final String strLog) {
		AccessController.doPrivileged(
				new PrivilegedAction<Object>() {
					@Override
					public Object run() {
						PrintWriter logOut = null; // declare a char stream
													// output stream
						try {
							// The file is opened in append mode on every call, so earlier lines
							// are kept and each line is flushed when the writer closes.
							logOut = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));

							logOut.println(LOG_DATE_FORMAT.format(Calendar.getInstance().getTime()) + ": " + strLog);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								logOut.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						return null;
					}

				});
	}
}
