/*
 * Fetches an advertising id on the calling thread. It starts the lookup through one of two
 * wrappers, chosen by type, and waits on a latch that the lookup's callback releases. The value
 * the callback stored is returned, or "" if none arrived in time.
 */
package com.wellevia.global.core.moudle.adid;

import android.content.Context;

import com.wellevia.framework.base.ad.adid.AdidSDKWrapper;
import com.wellevia.framework.base.ad.oaid.MiitSDKWrapper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The device's advertising id: Google's (type 0) or the MSA OAID (type 1, pay type 3 builds).
 */
public class AdIdManager {

    private static final long WAIT_SECONDS = 3;

    private final int type;

    private AdIdManager(int type) {
        this.type = type;
    }

    public static AdIdManager getInstance(int type) {
        // Builds a new object on every call; nothing is shared between callers.
        return new AdIdManager(type);
    }

    /** Blocks until the lookup answers, "" when it does not within a few seconds. */
    public String getAdIdSync(Context context) throws InterruptedException {
        // A one-slot array lets the lambda write the result; its starting "" is what a timeout
        // returns.
        final String[] result = {""};
        final CountDownLatch latch = new CountDownLatch(1);
        // Only type 1 takes the OAID path; every other value uses the advertising-id wrapper.
        if (type == 1) {
            MiitSDKWrapper.getInstance().initMiitSDK(context, oaid -> {
                result[0] = oaid;
                latch.countDown();
            });
        } else {
            AdidSDKWrapper.getAdid(context, adid -> {
                result[0] = adid;
                latch.countDown();
            });
        }
        // Blocks the calling thread for up to WAIT_SECONDS; await's boolean is ignored, so a late
        // answer is dropped and "" comes back.
        latch.await(WAIT_SECONDS, TimeUnit.SECONDS);
        return result[0];
    }
}
