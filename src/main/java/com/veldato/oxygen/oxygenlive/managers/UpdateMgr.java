/*
 * Keeps the app's local database files current. It unpacks databases bundled in the assets unless
 * a file named after the app's version already exists. It then queues data sources that are
 * missing or past their dates, and downloads each one in two steps: first a metadata XML, then the
 * database file, through URLRequest callbacks. Pending sources sit on a stack and only one is
 * active at a time. startNextUpdate pops the next one, and every callback clears the active state
 * and calls startNextUpdate again, so the queue drains one source after another. Downloads are
 * stored beside the current file under a "new" suffix, and the install methods later swap them in
 * with a rename-and-restore sequence.
 */
package com.veldato.oxygen.oxygenlive.managers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataSource;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataSource.DataSourceUpdateStatus;
import com.veldato.oxygen.oxygenlive.models.parsers.GenericParser;
import com.veldato.oxygen.oxygenlive.util.URLRequest;
import com.veldato.oxygen.oxygenlive.util.URLRequestDelegate;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateMgr implements URLRequestDelegate
{
	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls cannot build
	 * two instances.
	 */
	private static UpdateMgr sharedMgr = null;
	private static final String CLASS_TAG = UpdateMgr.class.getSimpleName();
	private static final String BYTE_SIZE_XML_PATH = "/dataSource/.byteSize";
	private static final String CREATED_AT_XML_PATH = "/dataSource/.createdAt";
	private static final String DATA_URL_XML_PATH = "/dataSource/.dataUrl";

    /**
     * 5 * 60 * 1000 = 300000 ms, so optional update checks repeat every five minutes.
     */
    private static final int OPTIONAL_UPDATE_TIMER_INTERVAL = 5 * 60 * 1000;
	
	/**
	 * A stack, so the source pushed last is downloaded first. Each queue method clears it before
	 * filling it, so calling one discards whatever another had queued.
	 */
	private Stack<LocalDataSource>   mPendingDataSources = new Stack<LocalDataSource>();
	/**
	 * Non-null from the pop in startNextUpdate until removeActiveDataSource. The callbacks read
	 * its name and status, so they rely on it being set.
	 */
	private LocalDataSource  mActiveDataSource = null;
	private URLRequest       mActiveRequest = null;
	/**
	 * Stays null while the metadata request runs and is set once usable metadata arrives.
	 * failedWithError uses this to tell which of the two requests failed.
	 */
	private HashMap  mActiveMetadata = null;
    private Timer mOptionalUpdateTimer;

	public static synchronized UpdateMgr getInstance()
	{
		if (sharedMgr == null)
			sharedMgr = new UpdateMgr();
		
		return sharedMgr;
	}
	
	private UpdateMgr()
	{
	}
	
	public boolean isActive()
	{
		return mActiveDataSource != null;
	}

	/**
	 * copy the bundled dbs to documents dir
	 *
	 * @throws IOException
	 */
	public void updateVersion() throws IOException
	{		
		//remove cache
		Util.clearCache();
		
		// mkdir creates only the last path level, so this relies on the parent directory already
		// existing.
		File dbDir = new File("/data/data/com.veldato.oxygen.oxygenlive/databases/");
		if(!dbDir.exists())
			dbDir.mkdir();		

		String documentsAppDir = AppResource.getDocumentsAppDir();
		File dbAppDir = new File(documentsAppDir);
		if(dbAppDir.exists())
		{
			// Empties the documents app directory before unpacking. A subdirectory that still has
			// contents will not delete.
			File[] filesToDelete = dbAppDir.listFiles();
			if(filesToDelete != null)
				for(File fileToDelete : filesToDelete)
					fileToDelete.delete();
		}
		else
			dbAppDir.mkdir();

		try {
			// Only out-of-space errors reach the caller. Any other IOException is logged and the
			// method returns normally, possibly leaving the directory empty.
			copyAndUnzipDbsFromAssetFolder(documentsAppDir, true);
		} catch (IOException e) {
			//if we got an exeption because there's no space, throw it again; otherwise, log it
			if (Log.getStackTraceString(e).contains("No space left on device")) {
				throw e;
			} else
				LogMgr.error(CLASS_TAG, e);
		}
	}
	
	/**
	 * Scans the directory for new-suffix files instead of walking the data source list. Unlike
	 * installRequiredUpdates, it does not close or reopen any database around the rename.
	 */
	public void installOptionalUpdates()
	{
		final String dbNewSuffix = ".db" + AppResource.getInstance().getString(R.string.new_suffix);
		File appDir = new File(AppResource.getDocumentsAppDir());

		String[] fileNames = appDir.list();
		if(fileNames == null)
			return;

		for(String fileName : fileNames)
		{
			if(fileName.endsWith(dbNewSuffix))
			{
				// Strips the suffix to recover the ID: "abc.db" followed by the new suffix yields
				// "abc".
				String dataSourceID = fileName.substring(0, fileName.length() - dbNewSuffix.length());
				
				String newPath =  getPathForDataSourceID(dataSourceID, AppResource
						.getInstance().getString(R.string.new_suffix));
				String oldPath =  getPathForDataSourceID(dataSourceID,  AppResource
						.getInstance().getString(R.string.old_suffix));
				String currentPath =  getPathForDataSourceID(dataSourceID, null);

				if(LogMgr.isLoggable(Log.INFO))
					LogMgr.info(CLASS_TAG, "Installing optional update for " + dataSourceID);

				File oldPathFile = new File(oldPath);
				File currentPathFile = new File(currentPath);
				// The result is ignored. If no current file exists, no old file appears, and the
				// restore rename below then simply does nothing.
				currentPathFile.renameTo(oldPathFile);
				
				File newPathFile = new File(newPath);
				// Either the new file takes the current name and the old backup is deleted, or the
				// backup is renamed back so the previous database stays in place.
				if(!newPathFile.renameTo(currentPathFile))
				{
					LogMgr.error(CLASS_TAG, "Error moving " + dataSourceID);
					oldPathFile.renameTo(currentPathFile); //restore oldPath
				}
				else
					oldPathFile.delete();
			}
		}
	}
	
	public void installRequiredUpdates()
	{
		for(LocalDataSource dataSource : AppResource.getLocalDataSources())
		{
			String newPath = getPathForDataSourceID(dataSource.getDataSourceID(), AppResource
					.getInstance().getString(R.string.new_suffix));

			if((new File(newPath)).exists())
			{

				String dataSourceID = dataSource.getDataSourceID();

				String oldPath = getPathForDataSourceID(dataSourceID, AppResource
						.getInstance().getString(R.string.old_suffix));
				String currentPath = getPathForDataSourceID(dataSourceID, null);

				if (LogMgr.isLoggable(Log.INFO))
					LogMgr.info(CLASS_TAG, "installing update for " + dataSource.getName());

				// The database is closed before its file is renamed and reopened afterwards,
				// whether or not the swap worked.
				dataSource.closeDatabase();

				// move current to old
				File oldPathFile = new File(oldPath);
				File currentPathFile = new File(currentPath);
				currentPathFile.renameTo(oldPathFile);

				// move database to current
				File newPathFile = new File(newPath);
				if (!newPathFile.renameTo(currentPathFile)) {
					LogMgr.error(CLASS_TAG, "Error moving " + dataSourceID);
					oldPathFile.renameTo(currentPathFile); // restore oldPath
				} else
					oldPathFile.delete();

				dataSource.openDatabase();
			}
		}
	}
	
	/**
	 * Queues only sources whose database file is absent and that have a non-empty meta URL. A true
	 * result means the caller should follow with startNextUpdate.
	 */
	public boolean queueRequiredDownloads()
	{
		if (LogMgr.isLoggable(Log.INFO))
			LogMgr.info(CLASS_TAG, "Checking for required updates");

		mPendingDataSources.clear();
		for(LocalDataSource dataSource : AppResource.getLocalDataSources())
		{
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "checking " + dataSource.getName());

			//already there--don't download
			File file = new File(dataSource.getDatabasePath());
			if (file.exists()) {
				continue;
			}

			if (dataSource.getMetaUrl().length() > 0) {
				if(LogMgr.isLoggable(Log.INFO))
					LogMgr.info(CLASS_TAG, "adding " + dataSource.getName() + " to required downloads ");

				mPendingDataSources.push(dataSource);
			} else {
				if(LogMgr.isLoggable(Log.INFO))
					LogMgr.info(CLASS_TAG, "no metaUrl found for " + dataSource.getName());
			}
		}

		return mPendingDataSources.size() > 0;
	}

	public boolean queueRequiredUpdates()
	{
		if (LogMgr.isLoggable(Log.INFO))
			LogMgr.info(CLASS_TAG, "Checking for required updates");

		Date now = Calendar.getInstance().getTime();
		mPendingDataSources.clear();
		for(LocalDataSource dataSource : AppResource.getLocalDataSources())
		{
			Date refuseAfterDate = dataSource.getRefuseAfterDate();

			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "checking " + dataSource.getName() + " now=" + now + " refuse="
						+ refuseAfterDate);

			// The refuse date must be strictly before now and the status still NONE, so a FAILED
			// or UNCHAGED source is not requeued here.
			if (refuseAfterDate != null
					&& refuseAfterDate.compareTo(now) < 0
					&& dataSource.getUpdateStatus() == DataSourceUpdateStatus.NONE) {

				if (dataSource.getMetaUrl().length() > 0) {

					LogMgr.warn(CLASS_TAG, "adding " + dataSource.getName() + " to required updates");
					mPendingDataSources.push(dataSource);
				} else {
					if (LogMgr.isLoggable(Log.INFO))
						LogMgr.info(CLASS_TAG, "no metaUrl found for " + dataSource.getName());
				}
			}
		}
		return mPendingDataSources.size() > 0;
	}

	/**
	 * Returns early while a request chain is active, which keeps at most one download in flight.
	 * Emptying the stack ends the chain.
	 */
	public synchronized void startNextUpdate()
	{
		if(isActive())
			return;

		if(mPendingDataSources.size() == 0)
			return;
		
		mActiveDataSource = mPendingDataSources.pop(); 
		if (LogMgr.isLoggable(Log.INFO))
			LogMgr.info(CLASS_TAG, "requesting metadata for " + mActiveDataSource.getName());

		mActiveRequest = new URLRequest(mActiveDataSource.getMetaUrl());
		// Results return to this object: finishWithData for the metadata, and later finishWithFile
		// for the database.
		mActiveRequest.start(this);
	}

    public void startOptionalUpdateTimer(){
        // A running timer is reused, so each call adds another repeating task to it.
        if(mOptionalUpdateTimer == null){
            mOptionalUpdateTimer = new Timer();
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                optionalUpdateTimerFired();
            }
        };
        // The zero delay runs the first check immediately, after which it repeats at the fixed
        // interval.
        mOptionalUpdateTimer.scheduleAtFixedRate(task, 0, OPTIONAL_UPDATE_TIMER_INTERVAL);
    }
	
	/**
	 * func to unzip databases from the bundled db assets
	 * 
	 * @param DB_PATH   directory the databases are unzipped to
	 * @param firstTry  determines if the method is recursing
	 * @return false if the version check fails or an unzipped db has the wrong size on the retry
	 * @throws IOException 
	 */
	public static boolean copyAndUnzipDbsFromAssetFolder(String DB_PATH, boolean firstTry) throws IOException
	{		
		try
		{
			AppResource appResource = AppResource.getInstance();
			PackageInfo manager = appResource.getPackageManager().getPackageInfo(
					appResource.getPackageName(), 0);
			
			// A version marker file short-circuits the whole unpack and returns true. A failed
			// package lookup returns false without touching any files.
			File file = new File(AppResource.getDocumentsPathForFile(manager.versionName));
			if(file.exists())
			{				
				if(LogMgr.isLoggable(Log.DEBUG))
					LogMgr.debug(CLASS_TAG, "DB Version File Exists: " +  manager.versionName);
				return true;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LogMgr.error(CLASS_TAG, e.toString());
			return false;
		}


		byte[] buffer = new byte[8192];
		int length;
		InputStream is = null;
		AssetManager am = AppResource.getInstance().getResources().getAssets();
		BufferedInputStream bis;
		
		String[] theFolder = am.list("db");
		// With more than two asset entries, every entry except dbinfo.info is treated as a
		// consecutive part of one zip and chained in the order list returns them; for example
		// ["dbinfo.info","p1","p2"] reads p1 then p2. With exactly two entries, the single
		// dbsCompressed.zip is opened. With fewer, is stays null and the method returns true.
		if(theFolder.length > 2)
		{
			Vector<InputStream> theStreams = new Vector<InputStream>();
			
			for(String compressedFileName : theFolder)
			{
				if(!"dbinfo.info".equalsIgnoreCase(compressedFileName))
					theStreams.addElement(am.open("db/" + compressedFileName));
			}
			
			is = new SequenceInputStream(theStreams.elements());				
		}
		else if(theFolder.length > 1)
			is = am.open("db/dbsCompressed.zip");
		
		if(is != null)
		{				
			ZipInputStream zis = new ZipInputStream(is);
			try
			{

			File dbDir = new File(DB_PATH);
			if(!dbDir.exists()) 
				dbDir.mkdirs();
			
			//do the unzip
			ZipEntry ze;			
			while((ze = zis.getNextEntry()) != null)
			{
				// Each entry is written flat to the documents path under its entry name. No
				// per-entry directories are created.
				File newFile = new File(AppResource.getDocumentsAppPathForFile(ze.getName()));
				FileOutputStream fos = new FileOutputStream(newFile);     
				DataOutputStream outputFile = new DataOutputStream(fos);
				try
				{
					// read returns -1 at the end of the current entry, which ends this loop before
					// getNextEntry moves on.
					while((length = zis.read(buffer)) > 0)
						outputFile.write(buffer, 0, length); 
				}
				finally
				{
					outputFile.close();
				}
			}
			}
			finally
			{
				zis.close();
			}

			
			//get dbinfo.info
			String dbinfo = "";
			// The expected sizes come from the asset dbinfo.info, read as text into a string.
			bis = new BufferedInputStream(am.open("db/dbinfo.info"));
			try
			{
				while ((length = bis.read(buffer)) > 0)
					dbinfo += new String(buffer, 0, length);
			}
			finally
			{
				bis.close();
			}
			
			// Lines are split on CRLF and the first line is skipped. Each later line reads
			// "name,size"; for example "a.db,4096" requires a.db to be exactly 4096 bytes. Lines
			// without exactly two fields are ignored, and a non-numeric size throws
			// NumberFormatException.
			String[] infoArray = dbinfo.split("\r\n");
			int i = 0;
			for(String info : infoArray)
			{
				// Always false, so the recursive call passes false and at most one retry happens.
				boolean outterTry = false;
				if(i++ == 0)
					continue;
				
				
				String[] sep = info.split(",");
				if(sep.length != 2)
					continue;
				
				String fileName = sep[0];
				int size = Integer.parseInt(sep[1]);
				
				File dbFile = new File(AppResource.getDocumentsAppPathForFile(fileName));
				if(size != dbFile.length())
				{
					// The retry reruns the whole method, including the version-file check and the
					// full unzip.
					if(firstTry)
						return copyAndUnzipDbsFromAssetFolder(DB_PATH, outterTry);
					else
					{
						LogMgr.error(CLASS_TAG, "THIS SHOULD NOT HAPPEN!! BUT IT DID. UNZIPPED DB SIZE DOES NOT " +
								"MATCH WHAT'S IN FILE: " + fileName + size + "-" + dbFile.length());
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	//------URLRequestDelegate
	@Override
	public synchronized void finishWithData(StringBuilder data)
	{
		// Null means the metadata was invalid, or not newer than the local data, so the source is
		// dropped and the next one starts.
		mActiveMetadata = handleMetadataResult(data);
		if(mActiveMetadata != null)
		{
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "got metadata for " +  mActiveDataSource.getName()
						+ ", requesting database");

			String dataUrl = GenericParser.getStringAtPath(DATA_URL_XML_PATH, mActiveMetadata);
			// The database download reports back through finishWithFile with the path of the
			// downloaded file.
			mActiveRequest = new URLRequest(dataUrl, null, true);
			mActiveRequest.start(this);
		}
		else
		{
			removeActiveDataSource();
			startNextUpdate();
		}
	}
	
	@Override
	public synchronized void finishWithFile(String path)
	{
		if (LogMgr.isLoggable(Log.INFO))
			LogMgr.info(CLASS_TAG, "got database for " +  mActiveDataSource.getName());

		// Any status change happens inside handleDatabaseResult. The chain then advances whether
		// or not the file was accepted.
		handleDatabaseResult(path);
		
		removeActiveDataSource();
		startNextUpdate();		
	}
	
	@Override
	public synchronized void failedWithError(String error) 
	{
		// mActiveMetadata is only set after the metadata step succeeds, so null here means the
		// first request failed.
		if (mActiveMetadata == null) {// the metadata request failed
			LogMgr.warn(CLASS_TAG,
					"metadata request for " + mActiveDataSource.getName()
							+ " failed with error " + error);
		} else {// the database request failed
			LogMgr.warn(
					CLASS_TAG,
					"database request for " + mActiveDataSource.getName()
							+ " failed with error " + error);
		}

		//If the update fails due to lack of disk space, stop the update process
		// instead of starting the next update
		if (error.contains("No space left on device")) {
			// On out-of-space no next update starts. Sources still on the stack wait there until
			// some queue method clears it.
			mActiveDataSource.setUpdateStatus(DataSourceUpdateStatus.OUTOFSPACE);
			removeActiveDataSource();

			AppResource.getInstance().setIsOutOfSpace(true);
		}
		else{
			mActiveDataSource.setUpdateStatus(DataSourceUpdateStatus.FAILED);
			removeActiveDataSource();
			startNextUpdate();
		}
	}

	//------private
	private boolean queueOptionalUpdates()
	{
		if (LogMgr.isLoggable(Log.INFO))
			LogMgr.info(CLASS_TAG, "checking for optional updates");

		Date now = Calendar.getInstance().getTime();
		mPendingDataSources.clear();
		for(LocalDataSource dataSource : AppResource.getLocalDataSources())
		{
            String newFilePath = getPathForDataSourceID(dataSource.getDataSourceID(),
                    AppResource.getInstance().getString(R.string.new_suffix));
            boolean hasDownloadedUpdate = (new File(newFilePath)).exists();
			Date checkAfterDate = dataSource.getCheckAfterDate();
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "checking " + dataSource.getName() + " now=" + now + " check="
						+ checkAfterDate + " hasUpdate=" + hasDownloadedUpdate);

			// Requires that no downloaded new file is waiting, that the check date has passed, and
			// that the status is NONE or FAILED. As a result, a failed source is retried on each
			// timer tick.
			if (!hasDownloadedUpdate && checkAfterDate != null && checkAfterDate.compareTo(now) < 0  &&
					(dataSource.getUpdateStatus() == DataSourceUpdateStatus.NONE ||
                            dataSource.getUpdateStatus() == DataSourceUpdateStatus.FAILED)){

				if (dataSource.getMetaUrl().length() > 0) {
					if(LogMgr.isLoggable(Log.INFO)){
						LogMgr.info(CLASS_TAG, "adding " + dataSource.getName() + " to optinal updates");
					}
					mPendingDataSources.push(dataSource);
				} else {
					if(LogMgr.isLoggable(Log.INFO)){
						LogMgr.info(CLASS_TAG, "no metaUrl found for " + dataSource.getName());
					}
				}
			}
		}

		return mPendingDataSources.size() > 0;
	}

	private void removeActiveDataSource()
	{
		mActiveDataSource = null;
		mActiveRequest = null;
		mActiveMetadata = null;
	}
	
	/**
	 * Returns the parsed map only if createdAt is present and parseable and is not older than the
	 * local creation date. Equal dates count as new, because only a strictly later local date
	 * rejects the update.
	 */
	private HashMap handleMetadataResult(StringBuilder data)
	{
		HashMap dict = GenericParser.parseXml(data.toString());
		if(dict == null)
		{
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "invalid metadata for " +  mActiveDataSource.getName() + ":\n"
					+ data.toString());
			
			return null;
		}
		
		String createdAtStr = GenericParser.getStringAtPath(CREATED_AT_XML_PATH, dict);	
		if(createdAtStr == null)
		{
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "no dataUrl in metadata for " +  mActiveDataSource.getName());

			return null;
		}
		
		Date createdAt = Util.parseDate(createdAtStr);
		if(createdAt == null)
		{
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "invalid createdAt in metadata for " +  mActiveDataSource.getName()
					+ ":" + createdAtStr);

			return null;
		}
		
		Date dataSourceCreatedAtDate = mActiveDataSource.getCreatedAtDate();
		if(dataSourceCreatedAtDate != null && dataSourceCreatedAtDate.compareTo(createdAt) > 0)
		{
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "no new data for " +  mActiveDataSource.getName());

			mActiveDataSource.setUpdateStatus(DataSourceUpdateStatus.UNCHAGED);
			return null;
		}
		
		return dict;
	}

	private void handleDatabaseResult(String path)
	{
		// The expected size comes from the metadata byteSize. A missing or non-numeric value makes
		// parseInt throw.
		int byteSize = Integer.parseInt(GenericParser.getStringAtPath(BYTE_SIZE_XML_PATH, mActiveMetadata));
		File pathFile = new File(path);
		long fileSize = pathFile.length();
		// An exact size match moves the file to the new-suffix path and marks SUCEEDED. A mismatch
		// or failed move deletes the download and leaves the status unchanged.
		if(fileSize == byteSize)
		{
            File newPathFile = new File(getPathForDataSourceID(mActiveDataSource.getDataSourceID(),
                    AppResource.getInstance().getString(R.string.new_suffix)));

			if(pathFile.renameTo(newPathFile))
				mActiveDataSource.setUpdateStatus(DataSourceUpdateStatus.SUCEEDED);
			else
			{
				if(LogMgr.isLoggable(Log.INFO))
					LogMgr.info(CLASS_TAG, "move failed for " + mActiveDataSource.getName() + " with error");

				pathFile.delete();
			}
		} else {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASS_TAG, "invalid size " + fileSize + " for " + mActiveDataSource.getName());

			pathFile.delete();
		}
	}
	
	/**
	 * A null suffix becomes "", so ID "abc" yields the documents path for "abc" followed by ".db",
	 * and any suffix is appended after ".db".
	 */
	private String getPathForDataSourceID(String dataSourceID, String suffix)
	{
        suffix = (suffix == null) ? "" : suffix;
		return AppResource.getDocumentsAppPathForFile(dataSourceID) + ".db" + suffix;
	}

    /**
     * Timer tick to kick off optional update checks.
     */
    private synchronized void optionalUpdateTimerFired(){
        // A tick is skipped while a download is active. When nothing qualifies, the timer is
        // cancelled and nulled so that startOptionalUpdateTimer builds a fresh one.
        if(!this.isActive()){
            if(this.queueOptionalUpdates()){
                this.startNextUpdate();
            }
            else{
                //Cancel optional update run
                mOptionalUpdateTimer.cancel();
                mOptionalUpdateTimer = null;
                if(LogMgr.isLoggable(Log.INFO))
                    LogMgr.info(CLASS_TAG, "no more optional updates");
            }
        }
    }
}
