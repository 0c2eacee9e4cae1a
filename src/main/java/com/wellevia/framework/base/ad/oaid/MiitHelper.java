/*
 * Obtains device identifiers through the MdidSdkHelper SDK and reports back to callers on the main
 * thread. getOaid posts each listener as a register message. The main-looper handler queues it,
 * arms a 2 second timeout and, if no request is in flight, calls InitSdk with this object as the
 * callback. The SDK either returns a code that ends the request at once or later calls OnSupport,
 * which stores the identifiers through DeviceUtils; both paths post a result message.
 * pendingListeners and isRequesting are only changed inside handler code, so they stay on the main
 * thread.
 */
package com.wellevia.framework.base.ad.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.wellevia.framework.base.device.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MiitHelper implements IIdentifierListener {
    private static final String TAG = "MiitHelper";
    private Context context;
    private boolean isRequesting = false;
    /**
     * Only numbers entries for log output; it is incremented under the instance lock in getOaid.
     */
    private int listenerCount = 0;
    private List<OaidListenerEntry> pendingListeners = new ArrayList<>();

    public MiitHelper(Context context) {
        this.context = context;
    }

    private String buildResultMessage(String resultMsg, OaidListenerEntry entry) {
        StringBuffer sb = new StringBuffer();
        sb.append("resultMsg: ").append(resultMsg).append(", ");
        sb.append("listenerIndex: ").append(entry.index).append(", ");
        // These reads show what DeviceUtils currently holds, which after a timeout may be values
        // from an earlier request.
        sb.append("oaid: ").append(DeviceUtils.getMiitOAID(context)).append(", ");
        sb.append("vaid: ").append(DeviceUtils.getMiitVAID(context)).append(", ");
        sb.append("aaid: ").append(DeviceUtils.getMiitAAID(context));
        Log.i(TAG, sb.toString());
        return sb.toString();
    }

    private void scheduleTimeout() {
        Message timeoutMessage = handler.obtainMessage();
        timeoutMessage.what = 1;
        handler.sendMessageDelayed(timeoutMessage, 2000);
    }

    @SuppressWarnings("ConstantConditions")
    private void notifyListeners(Context context, String resultMsg) {
        // Runs for both timeout and result, so whichever comes first disarms the timeout. A later
        // result then finds the list empty or holding only newer entries.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        Iterator<OaidListenerEntry> iterator = pendingListeners.iterator();
        // Listeners receive this device UUID, not the oaid itself; it is computed once per round
        // for all entries.
        String uuid = DeviceUtils.getDeviceUUID_v2(context);
        while (iterator.hasNext()) {
            OaidListenerEntry entry = iterator.next();
            if (entry.listener != null) {
                buildResultMessage(resultMsg, entry);
                entry.listener.onOaidListener(uuid);
            }
            // Entries with a null listener are dropped too, so the list is empty after each round.
            iterator.remove();
        }
    }

    private void sendRegisterMessage(OaidListenerEntry entry) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.obj = entry;
        handler.sendMessage(msg);
    }

    private void sendResultMessage(String resultMsg) {
        Message resultMessage = handler.obtainMessage();
        resultMessage.what = 3;
        resultMessage.obj = resultMsg;
        handler.sendMessage(resultMessage);
    }

    private boolean hasInvalidIds(IdSupplier idSupplier) {
        // instanceof is false for null, so a missing OAID, VAID or AAID also counts as invalid.
        return !(idSupplier.getOAID() instanceof String)
                || !(idSupplier.getVAID() instanceof String)
                || !(idSupplier.getAAID() instanceof String);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // With a null context every message, registrations included, is dropped and those
            // listeners are never called.
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    Log.e(TAG, "handle timeout msg");
                    notifyListeners(context, "time out");
                }
                break;
                case 2: {
                    OaidListenerEntry listenerEntry = (OaidListenerEntry) msg.obj;
                    pendingListeners.add(listenerEntry);
                    Log.e(TAG, "handle register msg: listener index = " + listenerEntry.index);

                    // One timeout covers all listeners registered before it fires or a result
                    // arrives.
                    if (!handler.hasMessages(1)) {
                        scheduleTimeout();
                        Log.e(TAG, "send timeout msg");
                    }

                    // The timeout does not reset this flag, so registrations after a timeout wait
                    // for the outstanding result instead of calling InitSdk again.
                    if (!isRequesting) {
                        isRequesting = true;
                        Log.e(TAG, "getOaidByMiit begin");
                        requestOaid();
                    }
                }
                break;
                case 3: {
                    Log.e(TAG, "handle result msg");
                    String resultMsg = String.valueOf(msg.obj);
                    notifyListeners(context, resultMsg);
                    // Cleared only after notifying, so the next registration starts a fresh
                    // InitSdk call.
                    isRequesting = false;
                }
                break;
            }
        }
    };

    private void requestOaid() {
        try {
            int code = initSdk();
            // The code is recorded before deciding; for example, a return of 0 is stored as "0"
            // and the request then waits for OnSupport.
            DeviceUtils.setCoreMiitErrorCode(context, String.valueOf(code));

            // Other non-zero codes finish the request right away
            if (code != 0 && code != 1008613 && code != 1008614) {
                // The code itself becomes the result text handed to notifyListeners, e.g. "-5" for
                // a return of -5.
                sendResultMessage(String.valueOf(code));
            }
        } catch (Exception e) {
            DeviceUtils.setCoreMiitErrorCode(context, "-1");
            // A null exception message becomes "null" through String.valueOf in the handler.
            sendResultMessage(e.getMessage());
        }
    }

    private int initSdk() {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        String resultMsg;

        // A failed check still posts a result, so listeners are released without waiting for the
        // timeout.
        if (context == null || !isSupport || idSupplier == null || hasInvalidIds(idSupplier)) {
            resultMsg = "context ==null || isSupport == false || null supplier || non String by miit bug";
        } else {
            DeviceUtils.setCoreMiitErrorCode(context, DeviceUtils.NULL);
            String oaid = idSupplier.getOAID();
            String vaid = idSupplier.getVAID();
            String aaid = idSupplier.getAAID();
            if (context != null) {
                DeviceUtils.setMiitOAID(context, oaid);
                DeviceUtils.setMiitVAID(context, vaid);
                DeviceUtils.setMiitAAID(context, aaid);
            }

            // Called only after all three ids have been read and stored.
            idSupplier.shutDown();
            resultMsg = "normal case";
        }

        // Posting instead of notifying directly keeps list handling on the handler thread whatever
        // thread calls OnSupport.
        sendResultMessage(resultMsg);
    }

    public synchronized void getOaid(OnGetOaidListener listener) {
        sendRegisterMessage(new OaidListenerEntry(listener, listenerCount ++));
    }
}
