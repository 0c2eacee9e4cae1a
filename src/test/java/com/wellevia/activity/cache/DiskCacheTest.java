/*
 * Robolectric test checking that a disk cache entry still open for writing is not served to an
 * asynchronous reader.
 */
package com.wellevia.activity.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellevia.activity.callback.DataCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Polls every 10 ms for up to 300 rounds, about three seconds, and idles the main looper each
     * time so callbacks posted to the main thread run; it fails if nothing arrived.
     */
    private void waitForAnswer() throws InterruptedException {
        for (int i = 0; i < 300 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(!heard.isEmpty());
    }

    @Test
    public void anEntryBeingWrittenIsAMissForAReader() throws Exception {
        DiskCache cache = new DiskCache(app, "pages", 1, 0);
        // Leaves the entry that the test expects the page URL to use open for editing, and never
        // commits it.
        cache.lruCache.edit("a.png");
        cache.getAsync("http://127.0.0.1/a.png", new DataCallback() {
            @Override
            public void onComplete(String response) {
                heard.add("miss " + response);
            }

            @Override
            public void onFileComplete(String reqUrl, String localPath, byte[] response) {
                heard.add("hit " + localPath);
            }
        });
        waitForAnswer();
        // A miss answers through onComplete with the requested URL rather than a local path.
        assertEquals("miss http://127.0.0.1/a.png", heard.get(0));
    }
}
