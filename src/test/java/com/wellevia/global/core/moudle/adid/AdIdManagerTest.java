/*
 * Checks which id AdIdManager returns for two lookup types when neither an OAID nor Play Services
 * is available, looking the id up the same way init does.
 */
package com.wellevia.global.core.moudle.adid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellevia.framework.base.device.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdIdManagerTest {

    /** Looks the id up off the main thread, as init does, while the main thread runs. */
    private static String lookUp(int type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<String> id = new AtomicReference<>();
        // getAdIdSync blocks, so it runs on a worker thread; an interruption is recorded as a
        // distinct value instead of a silent null.
        Thread worker = new Thread(() -> {
            try {
                id.set(AdIdManager.getInstance(type).getAdIdSync(app));
            } catch (InterruptedException e) {
                id.set("interrupted");
            }
        });
        worker.start();
        // Keeps the main looper turning every 10 ms while the worker is alive, so any work the
        // lookup posts to the main thread gets to run.
        while (worker.isAlive()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return id.get();
    }

    @Test
    public void withoutAnOaidTheDevicesOwnIdAnswers() throws Exception {
        assertEquals(DeviceUtils.getDeviceUUID_v2(RuntimeEnvironment.getApplication()), lookUp(1));
    }

    @Test
    public void withoutPlayServicesTheAdvertisingIdIsEmpty() throws Exception {
        long start = System.currentTimeMillis();
        assertEquals("", lookUp(0));
        // The empty answer must also come quickly, within two seconds, rather than after a long
        // wait.
        assertTrue(System.currentTimeMillis() - start < 2000);
    }
}
