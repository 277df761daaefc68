package com.altelin.exelbid.core.image.storage.cache.disk.journal;

import java.io.OutputStream;

/**
 * An OutputStream that does nothing and never fails.
 */
final class NullOutputStream extends OutputStream {
	
	/**
	 * Drops the byte. OutputStream's array writes call this method, so they are dropped too.
	 */
	@Override public void write(int b) {
	}
	
}
