/*
 * Concrete disk cache that adds nothing to AbstractDiskCache; its constructors pass on the cache
 * directory, an optional secondary directory and an optional file name generator.
 */
package com.altelin.exelbid.core.image.storage.cache.disk;

import com.altelin.exelbid.core.image.storage.cache.naming.FileNameGenerator;

import java.io.File;

public class DiskCacheImpl extends AbstractDiskCache {

	public DiskCacheImpl(File file) {
		super(file);
	}

	public DiskCacheImpl(File file, File secondaryDir) {
		super(file, secondaryDir);
	}

	public DiskCacheImpl(File file, File secondaryDir, FileNameGenerator nameGenerator) {
		super(file, secondaryDir, nameGenerator);
	}

}
