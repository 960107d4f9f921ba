/*
 * Stand-in for the CWAC "cache" library (com.commonsware.cwac.cache), which no package registry
 * serves and whose published versions do not match this app's use; written from this app's callers
 * (AppResource, ImageCache, ImageCacheBaseAdapter, ListController).
 */
package com.commonsware.cwac.cache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A two-level store: values in memory as soft references (at most maxSize, least recently used
 * dropped first), and their bytes as files in a directory, kept until the disk policy ejects them.
 *
 * @param <V> the value type kept in memory
 */
public abstract class CacheBase<V> {

	/** Decides when a file in the disk cache is too old to use. */
	public interface DiskCachePolicy {
		/** True when the file should be deleted instead of used. */
		boolean eject(File cachedFile);
	}

	private static final String FILE_SUFFIX = ".cache";

	private final File mCacheDir;
	private final DiskCachePolicy mPolicy;
	private final Map<String, SoftReference<V>> mMemory;

	protected CacheBase(File cacheDir, DiskCachePolicy policy, final int maxSize) {
		mCacheDir = cacheDir;
		mPolicy = policy;
		mMemory = new LinkedHashMap<String, SoftReference<V>>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, SoftReference<V>> eldest) {
				return size() > maxSize;
			}
		};
	}

	/** The soft reference held in memory for key, or null; its value may already be cleared. */
	public SoftReference<V> get(String key) {
		synchronized (mMemory) {
			return mMemory.get(key);
		}
	}

	/** True when the value for key is in memory or a file on disk that the policy still keeps. */
	public boolean containsKey(String key) {
		return getFromMemory(key) != null || isFresh(getCacheFile(key));
	}

	protected V getFromMemory(String key) {
		SoftReference<V> ref = get(key);
		return ref == null ? null : ref.get();
	}

	protected void putInMemory(String key, V value) {
		synchronized (mMemory) {
			mMemory.put(key, new SoftReference<V>(value));
		}
	}

	/** The file that holds key's bytes on disk (it may not exist). */
	protected File getCacheFile(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
			return new File(mCacheDir, String.format("%040x", new BigInteger(1, digest)) + FILE_SUFFIX);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** True when the file exists and the policy keeps it; a file the policy ejects is deleted. */
	protected boolean isFresh(File file) {
		if (!file.isFile()) {
			return false;
		}
		if (mPolicy != null && mPolicy.eject(file)) {
			file.delete();
			return false;
		}
		return true;
	}

	/** Deletes every cache file in the directory that the policy ejects. */
	protected void ejectStaleFiles() {
		File[] files = mCacheDir == null ? null : mCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(FILE_SUFFIX)) {
					isFresh(file);
				}
			}
		}
	}
}
