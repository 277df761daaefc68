package com.altelin.exelbid.core.image.storage.cache.naming;

/**
 * Gives the cache file name for an image URI.
 */
public interface FileNameGenerator {
	String generate(String imageUri);
}
