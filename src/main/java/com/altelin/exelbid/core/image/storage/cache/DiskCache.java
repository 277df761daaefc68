/*
 * Contract for a disk image cache keyed by image URI: look up the cached file, save from a stream
 * with a copy listener or from a bitmap, remove an entry, close, and clear.
 */
package com.altelin.exelbid.core.image.storage.cache;

import android.graphics.Bitmap;

import com.altelin.exelbid.core.image.utils.StreamUtils;

import java.io.File;
import java.io.InputStream;

public interface DiskCache {
	public File getDirectory();
	public File get(String imageUri);
	public boolean save(String imageUri, InputStream imageStream, StreamUtils.CopyListener listener);
	public boolean save(String imageUri, Bitmap bitmap);
	public boolean remove(String imageUri);
	public void close();
	public void clear();
}
