/*
 * Downloads SQL update scripts for local data sources that are due and applies them to each
 * source's database, one source at a time. queueUpdates fills a stack of due sources;
 * startNextUpdate pops one, starts a worker thread that drains a synchronized statement queue into
 * the database, and streams the HTTP body on the caller's thread, queueing it line by line. The
 * queue opens with BEGIN; and is closed with END; on success or ROLLBACK; otherwise, which stops
 * the worker. A Timer then polls every 100 ms until the worker has died, records the outcome on
 * the data source, clears the per-update fields and starts the next pending source.
 */
package com.veldato.oxygen.oxygenlive.managers;

import android.util.Log;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.Database.Database;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataSource;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * SQL Update Manager
 */
public class SqlUpdateMgr {

	private static SqlUpdateMgr sharedMgr = null;
	/**
	 * A stack, so due sources are applied in reverse of the order AppResource lists them.
	 */
	private Stack<LocalDataSource> mPendingDataSources;
	private LocalDataSource mActiveDataSource;
	private HttpResponse mHttpResponse;
	private ESSqlDataState mSqlDataState;
	/**
	 * Shared between the downloading thread (producer) and mSqlQueueThread (consumer); every
	 * access locks the list itself, and a new list is made per update.
	 */
	private LinkedList<String> mSqlQueue;
	private Timer mSqlQueueTimer;
	private Thread mSqlQueueThread;

	private static final String CLASS_TAG = SqlUpdateMgr.class.getSimpleName();
	private static int SQL_DATA_CONNECTION_TIMEOUT_INTERVAL = 10000;
	private static int SQL_QUEUE_TIMER_INTERVAL = 100;
	private static int SQL_QUEUE_THREAD_SLEEP_INTERVAL = 100;

	private enum ESSqlDataState {
		ESSqlDataUnknown, ESSqlDataReceiving, ESSqlDataFinished, ESSqlDataFailed, ESSqlDataOutOfSpace
	};

	/**
	 * getInstance
	 * @return SqlUpdateMgr
	 */
	public static SqlUpdateMgr getInstance() {
		if (sharedMgr == null) {
			sharedMgr = new SqlUpdateMgr();
		}

		return sharedMgr;
	}

	private SqlUpdateMgr() {
		mPendingDataSources = new Stack<LocalDataSource>();
	}

	/***
	 * isActive
	 * 
	 * @return boolean
	 */
	public boolean isActive() {
		return mActiveDataSource != null;
	}

	/**
	 * Returns true when at least one source qualifies: its update-after date is set and strictly
	 * before now, and its update URL is non-empty. Any sources still pending from an earlier call
	 * are discarded first.
	 */
	public boolean queueUpdates() {

		Date now = Calendar.getInstance().getTime();

		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, "checking for sql updates");
		}

		mPendingDataSources.clear();

		for (LocalDataSource dataSource : AppResource.getLocalDataSources()) {
			Date update = dataSource.getUpdateAfterDate();

			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASS_TAG, "checking " + dataSource.getName() + " now=" + now + " update=" + update);
			}

			if (update != null) {
				if (update.compareTo(now) < 0) {
					if (dataSource.getUpdateUrl().length() > 0) {
						if (LogMgr.isLoggable(Log.INFO)) {
							LogMgr.info(CLASS_TAG, "adding " + dataSource.getName() + " to updates");
						}
						mPendingDataSources.push(dataSource);
					} else {
						if (LogMgr.isLoggable(Log.INFO)) {
							LogMgr.info(CLASS_TAG, "no updateUrl found for " + dataSource.getName());
						}
					}
				}
			}
		}

		return mPendingDataSources.size() > 0;
	}

	public void startNextUpdate() {
		// Makes repeated calls harmless while a source is being applied or nothing is pending.
		if (isActive() == true || mPendingDataSources.size() == 0) {
			return;
		}

		mActiveDataSource = mPendingDataSources.pop();

		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, "requesting sql for " + mActiveDataSource.getName());
		}

		mSqlQueue = new LinkedList<String>();
		// Queued before the worker starts, so BEGIN; is always the first statement the worker
		// executes.
		mSqlQueue.add("BEGIN;");

		mSqlQueueThread = new Thread() {
			@Override
			public void run() {
				processSqlCommands(mActiveDataSource.getDatabase());
			}
		};
		mSqlQueueThread.start();

		mSqlDataState = ESSqlDataState.ESSqlDataUnknown;

		try {
			// This download runs on the calling thread; for every source after the first, that is
			// the Timer thread started in connectionEndedWithState.
			mHttpResponse = HttpManager.executeGet(mActiveDataSource.getUpdateUrl(), SQL_DATA_CONNECTION_TIMEOUT_INTERVAL);
		} catch (IOException e) {
			didFailWithError(e.toString());
			return;
		}

		if (mHttpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK || mHttpResponse.getEntity() == null) {
			didFailWithError("Http status " + mHttpResponse.getStatusLine().getStatusCode());
			return;
		}

		didReceiveData();
		// A read error inside didReceiveData has already set a failure state and queued ROLLBACK;,
		// so END; is queued only when the state is still unknown.
		if (mSqlDataState == ESSqlDataState.ESSqlDataUnknown) {
			connectionEndedWithState(ESSqlDataState.ESSqlDataFinished);
		}
	}

	/**
	 * Reads the body in 8192-char chunks and passes each, prefixed by the previous chunk's
	 * incomplete last line, to parseSqlData, which queues full lines and returns the remainder.
	 */
	private void didReceiveData() {
		char[] buffer;
		StringBuilder sqlData = null;

		BufferedReader reader = null;

		buffer = new char[8192];
		int numRead;
		try {

			reader = new BufferedReader(new InputStreamReader(mHttpResponse.getEntity().getContent(), "UTF-8"));
			while ((numRead = reader.read(buffer)) > 0) {
				if (sqlData == null) {
					sqlData = new StringBuilder();
				}
				sqlData.append(buffer, 0, numRead);
				sqlData = parseSqlData(sqlData);
			}
			if (sqlData != null) {
				// Terminates a final line that arrived without a newline, so it is queued instead
				// of dropped.
				sqlData.append('\n');
				parseSqlData(sqlData);
			}
		} catch (IOException e) {
			LogMgr.error(CLASS_TAG, e);
			didFailWithError(e.toString());
		} finally {
			closeStream(reader);
		}
	}

	private void didFailWithError(String errorMsg) {
		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, "request for " + mActiveDataSource.getName() + " failed with error " + errorMsg);
		}

		// Out of space is recognised only by this text in the message; every other error counts as
		// a plain failure.
		if (errorMsg.contains("No space left on device")) {
			connectionEndedWithState(ESSqlDataState.ESSqlDataOutOfSpace);
		} else {
			connectionEndedWithState(ESSqlDataState.ESSqlDataFailed);
		}
	}

	private StringBuilder parseSqlData(StringBuilder sqlData) {
		String[] statements;

		if (sqlData == null || sqlData.length() == 0) {
			return null;
		}

		// The -1 limit keeps a trailing empty string, so input ending in a newline holds nothing
		// back: "INSERT a;\nINSERT b" queues "INSERT a;" and returns "INSERT b", and a next chunk
		// ";\n" completes "INSERT b;".
		statements = sqlData.toString().split("\n", -1);

		if (statements.length == 0) {
			return null;
		}

		// the last line may be incomplete; keep it for the next chunk
		StringBuilder partialStatement = null;
		if (statements[statements.length - 1].length() != 0) {
			partialStatement = new StringBuilder(statements[statements.length - 1]);
			statements[statements.length - 1] = null;
		}

		for (String statement : statements) {
			// Transaction lines from the server are dropped because this class wraps the whole
			// script in its own BEGIN;/END;; VACUUM cannot run inside a transaction in SQLite.
			if (statement == null || statement.length() == 0 || statement.equals("BEGIN;") || statement.equals("END;") || statement.equals("VACUUM;")) {
				continue;
			}
			queueSqlStatement(statement);
		}

		return partialStatement;
	}

	/**
	 * Executes statements in queue order and stops only after executing END; or ROLLBACK;, which
	 * are queued solely by connectionEndedWithState since parseSqlData drops END; from the
	 * payload. When the queue is empty it sleeps 100 ms before polling again.
	 */
	private void processSqlCommands(Database database) {
		String sql;
		boolean isProcessing = true;

		while (isProcessing) {
			boolean didProcess = false;

			while ((sql = dequeueSqlStatement()) != null) {
				didProcess = true;
				database.executeSQL(sql);
				if ("END;".equals(sql) || "ROLLBACK;".equals(sql)) {
					isProcessing = false;
					break;
				}
			}

			if (isProcessing == true && didProcess == false) {
				try {
					Thread.sleep(SQL_QUEUE_THREAD_SLEEP_INTERVAL);
				} catch (InterruptedException e) {
					LogMgr.error(CLASS_TAG, e);
				}
			}

		}

	}

	private void queueSqlStatement(String sql) {
		synchronized (mSqlQueue) {
			mSqlQueue.add(sql);
		}
	}

	private String dequeueSqlStatement() {
		synchronized (mSqlQueue) {
			String sql = null;
			if (mSqlQueue.size() != 0) {
				sql = mSqlQueue.getFirst();
				mSqlQueue.removeFirst();
			}
			return sql;
		}
	}

	private void connectionEndedWithState(ESSqlDataState dataState) {
		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, "state = " + dataState);
		}

		// Queued after every downloaded statement, so the worker commits or rolls back only once
		// all of them have run.
		queueSqlStatement(dataState == ESSqlDataState.ESSqlDataFinished ? "END;" : "ROLLBACK;");
		mSqlDataState = dataState;

		mSqlQueueTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				sqlQueueTimerFired();
			}
		};

		// Zero delay, then every 100 ms until sqlQueueTimerFired sees the worker has ended.
		mSqlQueueTimer.schedule(task, 0, SQL_QUEUE_TIMER_INTERVAL);
	}

	private void sqlQueueTimerFired() {
		// Waits until the worker has run END; or ROLLBACK; and exited, so the status below
		// reflects a closed transaction.
		if (mSqlQueueThread.isAlive()) {
			return;
		}

		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, "sql queue thread finished");
		}

		// Only a finished download advances the updated-at date; any other state leaves it
		// unchanged so the source stays due.
		if (mSqlDataState == ESSqlDataState.ESSqlDataFinished) {
			mActiveDataSource.updateUpdatedAtDate();
			mActiveDataSource.setSqlUpdateStatus(LocalDataSource.DataSourceUpdateStatus.SUCEEDED);
		} else if (mSqlDataState == ESSqlDataState.ESSqlDataFailed) {
			mActiveDataSource.setSqlUpdateStatus(LocalDataSource.DataSourceUpdateStatus.FAILED);
		} else if (mSqlDataState == ESSqlDataState.ESSqlDataOutOfSpace) {
			mActiveDataSource.setSqlUpdateStatus(LocalDataSource.DataSourceUpdateStatus.OUTOFSPACE);
		}

		mSqlQueueTimer.cancel();
		mSqlQueueTimer.purge();

		mSqlQueue = null;
		mSqlQueueTimer = null;
		mSqlQueueThread = null;
		mActiveDataSource = null;

		// Recursion through the guard in startNextUpdate ends once the stack is empty.
		startNextUpdate();
	}

	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				LogMgr.error(CLASS_TAG, e);
			}
		}
	}
}
