/*
 * Fetches an advertising id once for any number of concurrent callers and delivers it on the main
 * thread. getAdid2 queues each listener in a shared static list. When no fetch is running, it also
 * arms a 2 second timeout and starts a worker thread that calls fetchAdid, stores the result
 * through DeviceUtils and posts it to the main-looper handler. The handler passes either that
 * result or, on timeout, an empty string to notifyListeners, which calls every queued listener and
 * empties the list. The class lock guards isRequesting and the list.
 */
package com.wellevia.framework.base.ad.adid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.wellevia.framework.base.device.DeviceUtils;
import com.wellevia.framework.base.reflect.Reflect;

import java.util.ArrayList;
import java.util.List;

class AdidHelper {

    @SuppressWarnings({"deprecation", "UnnecessaryLocalVariable"})
    public static String fetchAdid(Context context) {
        // Stays empty when the provider throws, so callers get "" rather than an exception.
        String adid = "";
        try {
            adid = AdidProvider.create(context).getAdid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adid;
    }
    
    /**
     * True from the start of a fetch until its worker thread finishes, even if the timeout has
     * already notified listeners; callers arriving in that window only queue up and receive the
     * late result.
     */
    private static boolean isRequesting;
    private static List<OnGetAdidListener> listeners = new ArrayList<>(3);
    
    private static void scheduleTimeout() {
        Message msg = handler.obtainMessage();
        // Code 1 marks the timeout; the handler turns it into an empty-string notification.
        msg.what = 1;
        handler.sendMessageDelayed(msg, 2000);
    }

    private static void cancelTimeout() {
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }

    private static Context appContext;

    // Fetches the adid on a worker thread; listeners are notified on the main thread
    // with the result, or with an empty string after a 2 second timeout.
    public static synchronized void getAdid2(final Context context, OnGetAdidListener listener) {
        // Overwritten on every call and read by notifyListeners on the main thread, where no
        // caller context is at hand.
        appContext = context.getApplicationContext();

        Log.e("AdidHelper", "getAdid() IN");
        listeners.add(listener);
        if (!isRequesting) {
            isRequesting = true;
            scheduleTimeout();
            Log.e("AdidHelper", "called getAdid() isCalled:" + isRequesting);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String adid = fetchAdid(context);
                    Log.e("AdidHelper", "getAdid() adid:" + adid);

                    // Removing the pending timeout first means listeners get the real value
                    // instead of "". If the timeout already fired, those listeners were notified
                    // with "" and removed, so this result reaches only listeners queued since.
                    cancelTimeout();

                    DeviceUtils.setAdid(context, adid);

                    // Cleared before the result is posted, so a caller registering after it
                    // starts a fetch of its own instead of waiting for a result already handled.
                    synchronized (AdidHelper.class) {
                        isRequesting = false;
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = adid;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    private static String getGoogleAdid(Context context) {
        String adid = "";
        // The library method reached through reflection must not run on the main thread, so the
        // check fails fast before any lookup.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        try {
            Class clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object ai = Reflect.invokeStaticMethod(clientClass,
                    "getAdvertisingIdInfo",
                    new Class[] { Context.class },
                    new Object[] { context });
            // String.valueOf turns a null field into the text "null"; any exception during the
            // reflection leaves adid as "".
            adid = String.valueOf(Reflect.getFieldValue(ai, "zzq"));
        } catch (Exception e) {
            Log.e("AdidHelper", "###############");
            e.printStackTrace();
            Log.e("AdidHelper", "###############");
        }
        return adid;
    }

    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.e("AdidHelper", "handleMessage() message:" + msg);
            String adid = "";
            // Messages with any other code return here without touching the listener list.
            switch (msg.what) {
                case 1:
                    // 超时
                    break;
                case 3:
                    // A null adid from the worker arrives here as the string "null".
                    adid = String.valueOf(msg.obj);
                    break;
                default:
                    return;
            }
            notifyListeners(adid);
        }
    };

    private static synchronized void notifyListeners(final String adid) {

        if (appContext != null) {
            // The returned UUID is not used; the call only runs before any listener is invoked.
            DeviceUtils.getDeviceUUID_v2(appContext);
        }

        for (int i = 0; i < listeners.size(); i++) {
            OnGetAdidListener listener = listeners.get(i);
            if (listener != null) {
                listener.onAdidComplete(adid);
            }
        }
        // Clearing after the loop means each queued listener is called at most once per result or
        // timeout.
        listeners.clear();
    }

}
