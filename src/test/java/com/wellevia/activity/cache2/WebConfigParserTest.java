/*
 * Checks how page URLs carry cache settings in their query string: an offline flag, and a timeout
 * with a default.
 */
package com.wellevia.activity.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebConfigParserTest {

    @Test
    public void readsOfflineFlagAndTimeoutFromThePageUrl() {
        // The fragment after # must not spill into the timeout, which reads as 8.
        String url = "https://pages.example/act/index.html?offlinecache=1&timeout=8#top";
        assertTrue(WebConfigParser.isOfflineCache(url));
        assertEquals(8L, WebConfigParser.getTimeout(url));
    }

    @Test
    public void fallsBackWhenTheUrlSaysNothingOrNonsense() {
        assertFalse(WebConfigParser.isOfflineCache("https://pages.example/act/index.html"));
        // The offline flag is on only for the value 1.
        assertFalse(WebConfigParser.isOfflineCache("https://pages.example/a?offlinecache=0"));
        assertEquals(5L, WebConfigParser.getTimeout("https://pages.example/act/index.html"));
        // A timeout that is not a number falls back to the same default of 5 as a missing timeout.
        assertEquals(5L, WebConfigParser.getTimeout("https://pages.example/a?timeout=soon"));
    }
}
