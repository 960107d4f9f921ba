/*
 * Routes the app's log messages to the Android log or to a size-capped file on external storage,
 * and can upload a dump of the device log to a server. Info and debug calls go straight to the
 * Android log, gated by a build-dependent threshold; warn and error calls go through log(), which
 * first tries to attach a java.util.logging FileHandler via handleSDCardMount. All file-logging
 * state is static and shared: once LOGGER exists, messages go to it instead of the Android log.
 * uploadLogFile runs logcat, reads its output into memory and posts it as form fields, with this
 * object as the request delegate.
 */
package com.veldato.oxygen.oxygenlive.managers;

import android.util.Log;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.util.URLRequest;
import com.veldato.oxygen.oxygenlive.util.URLRequestDelegate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * LogMgr is used to manage logging
 */
public class LogMgr implements URLRequestDelegate {

	private static final String CLASS_TAG = LogMgr.class.getSimpleName();

	/**
	 * Built from the last dot-separated part of the package name, e.g. package "a.b.demo" gives
	 * "log_demo"; it is used as the Android log tag for every message written here.
	 */
	public static final String APPLICATION_LOG_PREFIX = "log_" + getLastPackageString();
	/**
	 * Android priorities rise VERBOSE < DEBUG < INFO < WARN, so ad hoc builds pass debug and info
	 * while other builds drop both; warn and error calls don't consult this threshold.
	 */
	private static final int LOG_LEVEL = AppResource.getInstance().isAdHocBuild() ? Log.DEBUG : Log.WARN;
	private static final String SERVER_HOST = "stats.logserver.example";
	private static final String SERVER_UPLOAD_PATH = "/uploads/android";
	private static final String ERROR_DELIMITER = ": ";
	private static final String LOG_FILE_NAME = "console.txt";
	/**
	 * A soft cap: the read loop stops only after the text passes it, so one more 8192-char read
	 * can land first, giving at most 64000 + 8192 = 72192 chars.
	 */
	private static final int MAX_LOG_FILE_SIZE = 64000;

	/**
	 * Created lazily by handleSDCardMount and nulled by handleSDCardUnmount; LOGGER, once created,
	 * is never reset.
	 */
	private static FileHandler FILE_HANDLER = null;
	private static Logger LOGGER = null;
	private static final String SD_LOG_PATH_FILE = "/sdcard/.elrevio_tmp/com.veldato.oxygen.oxygenlive/" + AppResource.getInstance().getPackageName() + "." + LogMgr.APPLICATION_LOG_PREFIX;

	private static final String getLastPackageString() {
		String packageName = AppResource.getInstance().getPackageName();
		// With no dot, lastIndexOf returns -1 and the whole package name is kept.
		return packageName.substring(packageName.lastIndexOf(".") + 1, packageName.length());
	}

	public static boolean isLoggable(int level) {
		return level >= LOG_LEVEL;
	}

	/**
	 * uploadLogFile Upload log file to server
	 */
	public void uploadLogFile() {
		Process mLogcatProc = null;
		BufferedReader reader = null;
		char[] buffer;
		try {
			// The -d flag makes logcat print the current buffer and exit, so the read loop below
			// reaches end of stream instead of blocking; -v time prefixes each line with a
			// timestamp.
			mLogcatProc = Runtime.getRuntime().exec(new String[] { "logcat", "-dv", "time", "AndroidRuntime:E " + APPLICATION_LOG_PREFIX + ":I *:S" });

			reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));
			StringBuilder log = new StringBuilder();

			buffer = new char[8192];
			int numRead;
			// read returns -1 at end of stream, which ends the loop.
			while ((numRead = reader.read(buffer)) > 0) {
				log.append(buffer, 0, numRead);

				if (log.length() > MAX_LOG_FILE_SIZE) {
					break;
				}
			}

			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("udid", AppResource.DEVICE_ID));
			nameValuePairs.add(new BasicNameValuePair("app", AppResource.getInstance().getApp().getAppID()));
			nameValuePairs.add(new BasicNameValuePair("file", LOG_FILE_NAME));
			nameValuePairs.add(new BasicNameValuePair("data", log.toString()));

			// The base URL can be replaced through the "oxygenlive.log.url" system property; the
			// file name is sent both in the query string and as a form field.
			URLRequest request = new URLRequest(System.getProperty("oxygenlive.log.url", "http://" + SERVER_HOST) + SERVER_UPLOAD_PATH + "?file=" + LOG_FILE_NAME, nameValuePairs, false);
			// Only failure is acted on; the two success callbacks below are empty, so a finished
			// upload leaves no trace.
			request.start(this);

		} catch (IOException e) {
			// Covers failures to start logcat or read its output; nothing is uploaded then.
			LogMgr.warn(CLASS_TAG, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void finishWithData(StringBuilder data) {

	}

	@Override
	public void finishWithFile(String filename) {

	}

	@Override
	public void failedWithError(String error) {
		LogMgr.warn(CLASS_TAG, "log upload failed with error " + error);
	}

	public static void warn(String tag, Exception e) {
		log(Level.SEVERE, tag + ERROR_DELIMITER + Log.getStackTraceString(e));
	}

	public static void info(String tag, Exception e) {
		if (isLoggable(Log.INFO)) {
			Log.i(APPLICATION_LOG_PREFIX, tag + ERROR_DELIMITER + Log.getStackTraceString(e));
		}
	}

	public static void debug(String tag, Exception e) {
		if (isLoggable(Log.DEBUG)) {
			Log.d(APPLICATION_LOG_PREFIX, tag + ERROR_DELIMITER + Log.getStackTraceString(e));
		}
	}

	public static void error(String tag, OutOfMemoryError e) {
		log(Level.SEVERE, tag + ERROR_DELIMITER + Log.getStackTraceString(e));
	}

	public static void error(String tag, String msg, Exception e) {
		log(Level.SEVERE, tag + ":  " + msg + ":  " + "StackTrace: " + Log.getStackTraceString(e));

	}

	public static void error(String tag, Exception e) {
		log(Level.SEVERE, tag + ERROR_DELIMITER + Log.getStackTraceString(e));
	}

	public static void warn(String tag, String msg) {
		log(Level.WARNING, tag + ERROR_DELIMITER + msg);
	}

	public static void info(String tag, String msg) {
		if (isLoggable(Log.INFO)) {
			Log.i(APPLICATION_LOG_PREFIX, tag + ERROR_DELIMITER + msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (isLoggable(Log.DEBUG)) {
			Log.d(APPLICATION_LOG_PREFIX, tag + ERROR_DELIMITER + msg);
		}
	}

	public static void error(String tag, String msg) {
		log(Level.SEVERE, tag + ERROR_DELIMITER + msg);
	}

	/**
	 * Severity decides the fallback: with no LOGGER, SEVERE maps to Log.e and WARNING to Log.w,
	 * and any other level is dropped.
	 */
	public static void log(Level level, String msg) {
		handleSDCardMount();
		if (LOGGER != null) {
			LOGGER.log(level, msg);
		} else if (level == Level.SEVERE) {
			Log.e(APPLICATION_LOG_PREFIX, msg);
		} else if (level == Level.WARNING) {
			Log.w(APPLICATION_LOG_PREFIX, msg);
		}
	}

	public static void handleSDCardMount() {
		try {

			// Does nothing while a handler is open or external storage is unmounted, so each log
			// call can invoke this cheaply.
			if (FILE_HANDLER == null && AppResource.getInstance().isSDCardMounted()) {
				File overrideDir = new File("/sdcard/.elrevio_tmp/com.veldato.oxygen.oxygenlive");

				if (!overrideDir.exists()) {
					overrideDir.mkdirs();
				}
				// Rotation limit of 65000 bytes with one file, appending to an existing log
				// instead of truncating it.
				FILE_HANDLER = new FileHandler(SD_LOG_PATH_FILE, 65000, 1, true);
				// Both WARNING and SEVERE records pass this handler level, matching what log()
				// receives from warn and error.
				FILE_HANDLER.setLevel(Level.WARNING);
				if (LOGGER == null) {
					LOGGER = Logger.getLogger(SD_LOG_PATH_FILE);
				}
				if (FILE_HANDLER != null) {
					LOGGER.addHandler(FILE_HANDLER);
				}
			}
		} catch (IOException e) {
			// On failure FILE_HANDLER stays null, so the next log call retries.
			if (isLoggable(Log.INFO)) {
				Log.i(CLASS_TAG, "Cannot open file handler: " + SD_LOG_PATH_FILE);
			}
		}

	}

	/**
	 * Nulling the handler lets the next handleSDCardMount create a new one once storage is back.
	 */
	public static void handleSDCardUnmount() {
		if (FILE_HANDLER != null) {
			FILE_HANDLER.close();
			FILE_HANDLER = null;
		}

	}

}
