/*
 * Writes each image to a temporary file and renames it to its key only after the write succeeded,
 * then records the key in the journal. Lookups, removals, closing and clearing all go through the
 * journal. By default keys are the decimal hash code of the URI, so two URIs with equal hash codes
 * share one file.
 */
package com.altelin.exelbid.core.image.storage.cache.disk;

import android.graphics.Bitmap;

import com.altelin.exelbid.core.image.storage.cache.DiskCache;
import com.altelin.exelbid.core.image.storage.cache.disk.journal.DiskJournal;
import com.altelin.exelbid.core.image.storage.cache.naming.FileNameGenerator;
import com.altelin.exelbid.core.image.utils.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * LRU disk cache: files live in the cache directory (or the secondary one when the first cannot be
 * made) and a DiskJournal keeps their order of use and trims past the size and count limits.
 */
public abstract class AbstractDiskCache implements DiskCache {
	/**
	 * 50 × 1024 × 1024 = 52,428,800 bytes, which fits in int before the value widens to long.
	 */
	public static final long DEFAULT_MAX_SIZE = 50 * 1024 * 1024;
	public static final int DEFAULT_MAX_FILE_COUNT = 100;
	private static final String TEMP_SUFFIX = ".tmp";

	private final File directory;
	private final FileNameGenerator nameGenerator;
	private DiskJournal journal;

	public AbstractDiskCache(File file) {
		this(file, null);
	}

	public AbstractDiskCache(File file, File secondaryDir) {
		// A negative hash code gives a name that starts with a minus sign, e.g. "-1234".
		this(file, secondaryDir, new FileNameGenerator() {
			@Override
			public String generate(String imageUri) {
				return String.valueOf(imageUri.hashCode());
			}
		});
	}

	public AbstractDiskCache(File file, File secondaryDir, FileNameGenerator nameGenerator) {
		if (file == null) {
			throw new IllegalArgumentException("cacheDir argument must be not null");
		}
		// Falls back to secondaryDir only when file neither exists nor can be created and a
		// secondary directory is given. With no secondary directory, the uncreatable path is kept
		// anyway.
		this.directory = (file.exists() || file.mkdirs() || secondaryDir == null) ? file : secondaryDir;
		this.nameGenerator = nameGenerator;
		// Every constructor opens the journal with the default limits; none takes other values.
		this.journal = DiskJournal.open(directory, DEFAULT_MAX_SIZE, DEFAULT_MAX_FILE_COUNT);
	}

	@Override
	public File getDirectory() {
		return directory;
	}

	@Override
	public File get(String imageUri) {
		return journal.get(nameGenerator.generate(imageUri));
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream, StreamUtils.CopyListener listener) {
		String key = nameGenerator.generate(imageUri);
		// Writing to key.tmp first keeps a half-written image from ever appearing under the name
		// that lookups use.
		File tmpFile = new File(directory, key + TEMP_SUFFIX);
		boolean loaded = false;
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile));
			try {
				// Only a true result from copyStream lets commit keep the file.
				loaded = StreamUtils.copyStream(imageStream, os, listener);
			} finally {
				// Closed in finally so the file handle is released even when copying throws; an
				// IOException from close also marks the save as failed.
				os.close();
			}
		} catch (IOException e) {
			loaded = false;
		}
		return commit(key, tmpFile, loaded);
	}

	@Override
	public boolean save(String imageUri, Bitmap bitmap) {
		String key = nameGenerator.generate(imageUri);
		File tmpFile = new File(directory, key + TEMP_SUFFIX);
		boolean saved = false;
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile));
			try {
				// PNG is lossless, so the quality value of 100 is ignored. A false return from
				// compress fails the save just like an IOException.
				saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			saved = false;
		}
		return commit(key, tmpFile, saved);
	}

	/**
	 * Shared by both saves. The rename publishes the file, and only after it does the journal
	 * record the key. A failed write or rename deletes the temporary file and returns false.
	 */
	private boolean commit(String key, File tmpFile, boolean written) {
		if (written && tmpFile.renameTo(new File(directory, key))) {
			journal.commit(key);
			return true;
		}
		tmpFile.delete();
		return false;
	}

	@Override
	public boolean remove(String imageUri) {
		return journal.remove(nameGenerator.generate(imageUri));
	}

	@Override
	public void close() {
		journal.close();
	}

	@Override
	public void clear() {
		// Reopened over the same directory right away, so calls after clear find an empty journal
		// instead of the deleted one.
		journal.delete();
		journal = DiskJournal.open(directory, DEFAULT_MAX_SIZE, DEFAULT_MAX_FILE_COUNT);
	}
}
