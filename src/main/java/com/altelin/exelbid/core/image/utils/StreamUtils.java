package com.altelin.exelbid.core.image.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	private static final int BUFFER_SIZE = 32 * 1024;

	/**
	 * Told of the progress of a copy; returning false stops it.
	 */
	public interface CopyListener {
		boolean onBytesCopied(int current, int total);
	}

	/**
	 * Copies is to os. Returns false when the listener stopped the copy.
	 */
	public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener) throws IOException {
		int current = 0;
		int total = is.available();
		byte[] bytes = new byte[BUFFER_SIZE];
		int count;
		while ((count = is.read(bytes, 0, BUFFER_SIZE)) != -1) {
			os.write(bytes, 0, count);
			current += count;
			if (listener != null && !listener.onBytesCopied(current, total)) {
				return false;
			}
		}
		os.flush();
		return true;
	}
}
