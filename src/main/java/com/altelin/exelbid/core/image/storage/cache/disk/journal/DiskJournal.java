package com.altelin.exelbid.core.image.storage.cache.disk.journal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The journal of an LRU file cache. Each line records a use: "CLEAN key length" when a file is
 * stored, "READ key" when it is read, "REMOVE key" when it goes. Replaying it at open restores the
 * order of use; CompactCallable trims past the limits and rewrites it once it is mostly redundant.
 */
public class DiskJournal {
	static final String JOURNAL_FILE = "journal";
	static final String JOURNAL_FILE_TEMP = "journal.tmp";
	private static final String CLEAN = "CLEAN";
	private static final String READ = "READ";
	private static final String REMOVE = "REMOVE";
	private static final int REDUNDANT_OP_COMPACT_THRESHOLD = 2000;

	private final File directory;
	private final File journalFile;
	private final long maxSize;
	private final int maxFileCount;
	private long size = 0;
	private final LinkedHashMap<String, Long> lruEntries = new LinkedHashMap<String, Long>(0, 0.75f, true);
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();
	private final CompactCallable cleanupCallable = new CompactCallable(this);

	Writer journalWriter;
	int redundantOpCount;

	private DiskJournal(File directory, long maxSize, int maxFileCount) {
		this.directory = directory;
		this.journalFile = new File(directory, JOURNAL_FILE);
		this.maxSize = maxSize;
		this.maxFileCount = maxFileCount;
	}

	/**
	 * Replays the journal in directory, or starts a new one when there is none.
	 */
	public static DiskJournal open(File directory, long maxSize, int maxFileCount) {
		directory.mkdirs();
		DiskJournal journal = new DiskJournal(directory, maxSize, maxFileCount);
		if (journal.journalFile.exists()) {
			try {
				journal.readJournal();
				journal.journalWriter = new BufferedWriter(new FileWriter(journal.journalFile, true));
				return journal;
			} catch (IOException e) {
				journal.lruEntries.clear();
				journal.size = 0;
			}
		}
		journal.rebuildJournal();
		return journal;
	}

	private void readJournal() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(journalFile));
		try {
			String line;
			int lineCount = 0;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(" ");
				lineCount++;
				if (parts.length == 3 && CLEAN.equals(parts[0])) {
					Long old = lruEntries.put(parts[1], Long.parseLong(parts[2]));
					size += Long.parseLong(parts[2]) - (old == null ? 0 : old);
				} else if (parts.length == 2 && REMOVE.equals(parts[0])) {
					Long old = lruEntries.remove(parts[1]);
					size -= old == null ? 0 : old;
				} else if (parts.length == 2 && READ.equals(parts[0])) {
					lruEntries.get(parts[1]);
				} else {
					throw new IOException("unexpected journal line: " + line);
				}
			}
			redundantOpCount = lineCount - lruEntries.size();
		} finally {
			reader.close();
		}
		// Files removed behind the journal's back no longer count.
		for (Iterator<Map.Entry<String, Long>> i = lruEntries.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry<String, Long> entry = i.next();
			if (!new File(directory, entry.getKey()).exists()) {
				size -= entry.getValue();
				i.remove();
			}
		}
	}

	public synchronized File get(String key) {
		if (journalWriter == null || !lruEntries.containsKey(key)) {
			return null;
		}
		File file = new File(directory, key);
		if (!file.exists()) {
			return null;
		}
		lruEntries.get(key);
		writeLine(READ + " " + key);
		return file;
	}

	/**
	 * Records the file named key, just written in the directory.
	 */
	public synchronized void commit(String key) {
		long length = new File(directory, key).length();
		Long old = lruEntries.put(key, length);
		size += length - (old == null ? 0 : old);
		writeLine(CLEAN + " " + key + " " + length);
	}

	public synchronized boolean remove(String key) {
		Long old = lruEntries.remove(key);
		if (old == null) {
			return false;
		}
		new File(directory, key).delete();
		size -= old;
		writeLine(REMOVE + " " + key);
		return true;
	}

	private void writeLine(String line) {
		if (journalWriter == null) {
			return;
		}
		try {
			journalWriter.write(line + "\n");
			journalWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		redundantOpCount++;
		if (size > maxSize || lruEntries.size() > maxFileCount || journalRebuildRequired()) {
			executorService.submit(cleanupCallable);
		}
	}

	public synchronized void close() {
		if (journalWriter == null) {
			return;
		}
		trimToSize();
		trimToFileCount();
		try {
			journalWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		journalWriter = null;
	}

	/**
	 * Closes the journal and deletes every file in the directory.
	 */
	public synchronized void delete() {
		close();
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		lruEntries.clear();
		size = 0;
	}

	synchronized void trimToSize() {
		while (size > maxSize && !lruEntries.isEmpty()) {
			remove(lruEntries.keySet().iterator().next());
		}
	}

	synchronized void trimToFileCount() {
		while (lruEntries.size() > maxFileCount) {
			remove(lruEntries.keySet().iterator().next());
		}
	}

	/**
	 * Rewrite the journal only when that halves it and it is big enough to be worth it.
	 */
	boolean journalRebuildRequired() {
		return redundantOpCount >= REDUNDANT_OP_COMPACT_THRESHOLD && redundantOpCount >= lruEntries.size();
	}

	/**
	 * Writes a journal of the current entries, oldest use first, and replaces the old one with it.
	 */
	synchronized void rebuildJournal() {
		try {
			if (journalWriter != null) {
				journalWriter.close();
			}
			File tmp = new File(directory, JOURNAL_FILE_TEMP);
			Writer writer = new BufferedWriter(new FileWriter(tmp));
			try {
				for (Map.Entry<String, Long> entry : lruEntries.entrySet()) {
					writer.write(CLEAN + " " + entry.getKey() + " " + entry.getValue() + "\n");
				}
			} finally {
				writer.close();
			}
			if (!tmp.renameTo(journalFile)) {
				throw new IOException("cannot replace " + journalFile);
			}
			journalWriter = new BufferedWriter(new FileWriter(journalFile, true));
		} catch (IOException e) {
			e.printStackTrace();
			journalWriter = null;
		}
	}
}
