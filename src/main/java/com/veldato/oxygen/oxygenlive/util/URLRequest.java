/*
 * Performs one HTTP GET or POST and delivers the response body to a URLRequestDelegate, either as
 * a string or written to a temp file. The constructors choose GET (a URL is stored) or POST (an
 * HttpPost is built or supplied), and can create the temp file up front. start validates the
 * request, executes it through HttpManager and checks for a 2xx status. It then hands off to
 * saveDataToString or writeDataToFile. Failures go through didFailWithError, which notifies the
 * delegate and deletes the temp file.
 */
package com.veldato.oxygen.oxygenlive.util;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.managers.HttpManager;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class URLRequest {
	
	private static String CLASS_TAG = URLRequest.class.getSimpleName();
	
	private String mUrl;
	private HttpPost mHttpPost;
	private StringBuilder mData;
	private boolean mSavesToFile;
	private File mFileHandle;
	private String mFilePath;
	
	private int mSocketTimeout = 0;
	
	private HttpResponse mHttpResponse;
	
	private boolean mIsStarted;
	
	public URLRequest (String url) {
		this (url, null, false);
	}
	
	public URLRequest (String url, int socketTimeout) {
		this (url, null, false);
		mSocketTimeout = socketTimeout;
	}
	
	public URLRequest(String url, List<NameValuePair> nameValuePairsPostData) {
		this(url, nameValuePairsPostData, false);
	}
	
	/**
	 * The temp file is created here, before any request is made. When form pairs are supplied the
	 * request is a POST and mUrl stays null, so error messages show "null" for the URL.
	 */
	public URLRequest(String url, List<NameValuePair> nameValuePairsPostData, boolean savesToFile) {
		
		if (savesToFile) {
			mSavesToFile = true;
			mFileHandle = createTmpFile();
		}
		
		if (nameValuePairsPostData != null) {
			mHttpPost = new HttpPost(url);
			try {
				// If the encoding is unsupported, the error is only logged and the POST is sent
				// without a body.
				mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairsPostData));
			} catch (UnsupportedEncodingException e) {
				LogMgr.error(CLASS_TAG, e);
			}
		} else {
			mUrl = url;
		}
	}
	
	/**
	 * This constructor leaves mUrl null, so start sends the POST. No temp file is created, so the
	 * body is returned as a string.
	 */
	public URLRequest(HttpPost httpPost) {
		mSocketTimeout = 10;
		mHttpPost = httpPost;
	}
	
	/**
	 * Each call starts a new thread, so the delegate callbacks arrive on that thread, not the
	 * caller's.
	 */
	public void startInBackground(final URLRequestDelegate delegate) {
		new Thread () {
			@Override public void run() {
				URLRequest.this.start(delegate);
			}
		}.start();
	}
	
	public void start(URLRequestDelegate delegate) {
		if (!mIsStarted) {
			// Only GET URLs are checked: empty, invalid, or still containing "[[" are rejected.
			// mIsStarted stays false on rejection, so start can be called again.
			if (mHttpPost == null && (TextUtils.isEmpty(mUrl) || !URLUtil.isValidUrl(mUrl) || mUrl.contains("[["))) {
				didFailWithError(delegate, "Url: " + mUrl + " - Not valid url");
				return;
			} else {
				try {
					// The flag is set before sending, so once a request has gone out, later start
					// calls do nothing even if sending threw.
					mIsStarted = true;
					if (mUrl != null)
						mHttpResponse = HttpManager.executeGet(mUrl, mSocketTimeout);
					else
						mHttpResponse = HttpManager.executePost(mHttpPost, mSocketTimeout);
				} catch (IOException e) {
					didFailWithError(delegate, "Url: " + mUrl + " - " + e.toString());
					return;
				}
				
				// Only a 200–299 status with an entity counts as success, so a 304 or a 404 fails.
				if (mHttpResponse != null && mHttpResponse.getEntity() != null && mHttpResponse.getStatusLine() != null
						&& mHttpResponse.getStatusLine().getStatusCode() >= HttpStatus.SC_OK
						&& mHttpResponse.getStatusLine().getStatusCode() < HttpStatus.SC_MULTIPLE_CHOICES) {
					if (mSavesToFile) {
						writeDataToFile(delegate);
					} else {
						saveDataToString(delegate);
					}
				} else {
					didFailWithError(delegate, "Url: " + mUrl + " - NOT OK status code: "
							+ (mHttpResponse != null && mHttpResponse.getStatusLine() != null ? String.valueOf(mHttpResponse.getStatusLine().getStatusCode()) : "none"));
					return;
				}
			}
		}
	}
	
	/**
	 * Only deletes the temp file, and only once a response has arrived. The request and the
	 * delegate are left alone.
	 */
	public void cancel() {
		if (mIsStarted && mHttpResponse != null) {
			if (mSavesToFile) {
	            mFileHandle.delete();
	            mFileHandle = null;
	        }
		}
	}
	
	/**
	 * Reads the whole body as UTF-8 in 8192-char chunks, then passes the builder to the delegate.
	 */
	private void saveDataToString (URLRequestDelegate delegate) {
		BufferedReader readAllBytes = null;
		char[] buf = new char[8192];
		mData = new StringBuilder();
		int readByte;
		
		try {
			readAllBytes = new BufferedReader(new InputStreamReader(mHttpResponse.getEntity().getContent(), "UTF-8"));
			
			while ((readByte = readAllBytes.read(buf)) > 0) {
				mData.append(buf, 0, readByte);
			}
			if (delegate != null) {
				delegate.finishWithData(mData);
			}
			
		} catch (IOException e) {
			didFailWithError(delegate, Log.getStackTraceString(e));
		} finally {
			closeStream(readAllBytes);
		}
	}
	
	/**
	 * Streams the body into the temp file created by the constructor. If that file is gone, the
	 * delegate gets a null error.
	 */
	private void writeDataToFile(URLRequestDelegate delegate) {
		
		File fileHandle = mFileHandle;
		if (fileHandle != null) {
			
			BufferedInputStream instream = null;
			BufferedOutputStream outstream = null;
			
			try {
				instream = new BufferedInputStream(mHttpResponse.getEntity().getContent());
			} catch (IOException e) {
				didFailWithError(delegate, Log.getStackTraceString(e));
				return;
			}
			
			try {
				outstream = new BufferedOutputStream(new FileOutputStream(fileHandle), 8096);
				// The path is recorded before copying starts, and the delegate receives it once
				// the copy is flushed.
				mFilePath = fileHandle.getAbsolutePath();
				byte buf[] = new byte[8096];
				int len;
				while ((len = instream.read(buf)) != -1) {
					outstream.write(buf, 0, len);
				}
				
				outstream.flush();
				if (delegate != null) {
					delegate.finishWithFile(mFilePath);
				}
				
			} catch (IOException e) {
				didFailWithError(delegate, Log.getStackTraceString(e));
			} finally {
				closeStream(instream);
				closeStream(outstream);
			}
			
		} else {
			didFailWithError(delegate, null);
		}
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
	
	/**
	 * Deleting the temp file here means a partly written file never outlives a failure.
	 */
	private void didFailWithError(URLRequestDelegate delegate, String error) {
		if (delegate != null) {
			delegate.failedWithError(error);
		}
		
		if (mSavesToFile) {
            if (mFileHandle != null) {
                mFileHandle.delete();
                mFileHandle = null;
            }
		}
	}
	
	/**
	 * Creates a UUID-named file under the app temp directory, making the directory first if
	 * needed. A creation failure is only logged, and the File is still returned.
	 */
	private File createTmpFile() {
		UUID uuid = UUID.randomUUID();
        File dir = new File(AppResource.getTempDir());
        if (!dir.exists()) dir.mkdirs();

        File fh = new File(AppResource.getTempPathForFile(uuid.toString() + ".tmp"));

        try {
            if (!fh.createNewFile())
                LogMgr.error(CLASS_TAG, "Couldn't create temp file: " + fh.getAbsolutePath());
        }
        catch (IOException e) {
            LogMgr.error(CLASS_TAG, e);
        }
        return fh;
	}
	
}
