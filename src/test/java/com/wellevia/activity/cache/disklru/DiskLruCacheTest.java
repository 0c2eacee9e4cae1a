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

    private static void put(DiskLruCache cache, String key, byte[] value) throws Exception {
        DiskLruCache.a_3 edit = cache.a(key);
        try (OutputStream out = edit.a(0)) {
            out.write(value);
        }
        edit.a();
    }

    @Test
    public void anEntryReadsBackUntilItIsTooOld() throws Exception {
        DiskLruCache cache = DiskLruCache.a(folder.getRoot(), 1, 1024);
        assertNull(cache.b("pic.png"));
        put(cache, "pic.png", new byte[]{1, 2, 3});
        DiskLruCache.a_3 read = cache.b("pic.png");
        try (InputStream in = read.a(0, 60_000)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        assertEquals(new File(folder.getRoot(), "pic.png").getAbsolutePath(), read.a(60_000L));

        new File(folder.getRoot(), "pic.png").setLastModified(System.currentTimeMillis() - 120_000);
        assertEquals("", cache.b("pic.png").a(60_000L));
        assertNull(cache.b("pic.png").a(0, 60_000));
        cache.b("pic.png").b();
        assertNull(cache.b("pic.png"));
    }

    @Test
    public void oneEditAtATimeAndTheOldestGoWhenFull() throws Exception {
        DiskLruCache cache = DiskLruCache.a(folder.getRoot(), 1, 10);
        DiskLruCache.a_3 edit = cache.a("a");
        assertNull(cache.a("a"));
        edit.a();
        assertNotNull(cache.a("a"));

        put(cache, "old", new byte[6]);
        new File(folder.getRoot(), "old").setLastModified(System.currentTimeMillis() - 5000);
        put(cache, "new", new byte[6]);
        assertNull(cache.b("old"));
        assertNotNull(cache.b("new"));

        cache.b();
        assertFalse(new File(folder.getRoot(), "new").exists());
        assertTrue(folder.getRoot().isDirectory());
    }
}
