/*
 * Checks DiskCacheImpl on a temporary folder: it saves one more entry than its file limit, reads
 * an entry, trims on close, reopens on the same folder and removes an entry. Reopening shows that
 * the index survives a restart and that the least recently used entry was dropped.
 */
package com.altelin.exelbid.core.image.storage.cache.disk;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiskCacheImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesReadsEvictsAndSurvivesRestart() throws Exception {
        File dir = folder.newFolder("images");
        DiskCacheImpl cache = new DiskCacheImpl(dir);
        // The loop runs with <=, so it saves DEFAULT_MAX_FILE_COUNT plus one entries, one over the
        // limit, each holding a single byte equal to i.
        for (int i = 0; i <= AbstractDiskCache.DEFAULT_MAX_FILE_COUNT; i++) {
            assertTrue(cache.save("http://img/" + i, new ByteArrayInputStream(new byte[]{(byte) i}), null));
        }
        // Reading entry 7 checks its one-byte length and also marks it as recently used.
        assertEquals(1, cache.get("http://img/7").length());
        cache.close(); // trims to the file count: the least recently used entry, 0, goes

        // A second instance on the same folder reads back what the first one left after closing.
        DiskCacheImpl reopened = new DiskCacheImpl(dir);
        assertNull(reopened.get("http://img/0"));
        assertNotNull(reopened.get("http://img/1"));
        assertNotNull(reopened.get("http://img/" + AbstractDiskCache.DEFAULT_MAX_FILE_COUNT));
        // remove returns true for an entry that exists, and a later get finds nothing.
        assertTrue(reopened.remove("http://img/1"));
        assertNull(reopened.get("http://img/1"));
    }
}
