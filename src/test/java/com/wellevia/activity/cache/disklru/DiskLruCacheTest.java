/*
 * Tests the disk LRU cache directly on a temporary folder. Entries are files named by their key,
 * reads take a maximum age, each key allows one editor at a time, and the oldest entry goes when
 * the size limit is passed.
 */
package com.wellevia.activity.cache.disklru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskLruCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the value into slot 0 of a new edit and closes the stream before committing.
     */
    private static void put(DiskLruCache cache, String key, byte[] value) throws Exception {
        DiskLruCache.Entry edit = cache.edit(key);
        try (OutputStream out = edit.newOutputStream(0)) {
            out.write(value);
        }
        edit.commit();
    }

    @Test
    public void anEntryReadsBackUntilItIsTooOld() throws Exception {
        DiskLruCache cache = DiskLruCache.open(folder.getRoot(), 1, 1024);
        assertNull(cache.get("pic.png"));
        put(cache, "pic.png", new byte[]{1, 2, 3});
        DiskLruCache.Entry read = cache.get("pic.png");
        try (InputStream in = read.newInputStream(0, 60_000)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        assertEquals(new File(folder.getRoot(), "pic.png").getAbsolutePath(), read.getPath(60_000L));

        // Backdates the file two minutes, past the 60 seconds that the reads below allow, so the
        // entry counts as expired.
        new File(folder.getRoot(), "pic.png").setLastModified(System.currentTimeMillis() - 120_000);
        // get still returns an expired entry, but that entry gives no path and no stream; only
        // remove drops it.
        assertEquals("", cache.get("pic.png").getPath(60_000L));
        assertNull(cache.get("pic.png").newInputStream(0, 60_000));
        cache.get("pic.png").remove();
        assertNull(cache.get("pic.png"));
    }

    @Test
    public void oneEditAtATimeAndTheOldestGoWhenFull() throws Exception {
        DiskLruCache cache = DiskLruCache.open(folder.getRoot(), 1, 10);
        DiskLruCache.Entry edit = cache.edit("a");
        // A second edit of a key that is already being edited is refused with null until the first
        // edit commits.
        assertNull(cache.edit("a"));
        edit.commit();
        assertNotNull(cache.edit("a"));

        put(cache, "old", new byte[6]);
        // Backdated so the two files' ages differ even when both writes land in the same
        // millisecond.
        new File(folder.getRoot(), "old").setLastModified(System.currentTimeMillis() - 5000);
        // Two 6-byte entries exceed the limit of 10, so adding the new one evicts the older one.
        put(cache, "new", new byte[6]);
        assertNull(cache.get("old"));
        assertNotNull(cache.get("new"));

        cache.delete();
        // delete removes the entries' files but leaves the cache folder in place.
        assertFalse(new File(folder.getRoot(), "new").exists());
        assertTrue(folder.getRoot().isDirectory());
    }
}
