/*
 * Compaction job for DiskJournal that runs while holding the journal's lock. It does nothing once
 * the writer is null; otherwise it trims by size, then by file count, and rebuilds the journal
 * when required.
 */
package com.altelin.exelbid.core.image.storage.cache.disk.journal;

import java.util.concurrent.Callable;

class CompactCallable implements Callable<Void> {
	
	final DiskJournal journal;
	
	CompactCallable(DiskJournal biz) {
		this.journal = biz;
	}

	@Override
	public Void call() {
        synchronized (journal) {
            if (journal.journalWriter == null) {
                return null;
            }
            journal.trimToSize();
            journal.trimToFileCount();
            if (journal.journalRebuildRequired()) {
            	journal.rebuildJournal();
            	journal.redundantOpCount = 0;
            }
        }
        
        return null;
	}

}
