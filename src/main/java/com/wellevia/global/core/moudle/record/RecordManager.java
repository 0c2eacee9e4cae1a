/*
 * Keeps the SDK's event records in a single shared instance. Each event becomes a map stamped with
 * its name, time and session id, is added to an in-memory queue, and the whole queue is saved as
 * JSON in preferences before an upload starts. Init records wait in a separate batch until
 * commitRecords moves them into the queue. Uploads run one at a time: a successful upload removes
 * only the records it sent, and when it completes it starts the next upload if anything new
 * arrived.
 */
package com.wellevia.global.core.moudle.record;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.base.utils.SharedPrefsHelper;
import com.wellevia.global.core.net.NetApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.disposables.Disposable;

/**
 * The SDK's event records. Each record is queued, kept in the preferences until the server has
 * it, and uploaded; records of one start (init) are gathered first and committed together.
 */
public class RecordManager {

    /**
     * Receives a string result: the record count from loadRecords, or "busy", "empty", "fail" or
     * "ok" from an upload.
     */
    public interface Callback {
        void onResult(String result);
    }

    private static final String KEY = "preference_param_records";
    private static final RecordManager INSTANCE = new RecordManager();

    /**
     * Records not yet accepted by the server. It is saved under KEY after every change, so it
     * survives a restart.
     */
    private final List<Map<String, Object>> queue = new ArrayList<>();
    /**
     * Init records held back until commitRecords. They are never saved on their own, so they are
     * lost if the process ends first.
     */
    private final List<Map<String, Object>> batch = new ArrayList<>();
    /**
     * Stamped on every record built; resetRecords draws a new random id.
     */
    private String sessionId = UUID.randomUUID().toString();
    /**
     * True while a request is in flight; it is read and written only while holding this object's
     * lock.
     */
    private boolean uploading;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public static RecordManager getRecordLoader() {
        // Returns the same instance as getInstance, as does getRecordSender.
        return INSTANCE;
    }

    public static RecordManager getRecordSender() {
        return INSTANCE;
    }

    private static Context context() {
        return AppContext.getContext();
    }

    /** Loads the records a former start could not upload; answers with their count. */
    public void loadRecords(Callback callback) {
        synchronized (this) {
            // The saved list replaces the in-memory queue. Because persist writes the full queue
            // on every change, the saved list already holds the records queued so far.
            String json = SharedPrefsHelper.getString(context(), KEY);
            queue.clear();
            if (!TextUtils.isEmpty(json)) {
                // Gson turns untyped JSON numbers into Double, so a loaded record's time comes
                // back as a Double, not a Long.
                queue.addAll(new Gson().<List<Map<String, Object>>>fromJson(json,
                        new TypeToken<List<Map<String, Object>>>() {}.getType()));
            }
        }
        // Reports the count as text, "0" when nothing was saved; it does not upload.
        callback.onResult(String.valueOf(queue.size()));
    }

    public void sendRecords(Activity activity, Callback callback) {
        // Starts an upload at once with the given callback.
        upload(callback);
    }

    /**
     * Goes to the batch, not the queue, so it is neither saved nor uploaded until commitRecords
     * runs.
     */
    public synchronized void saveInitRecord(String adid, String duration) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("adid", adid);
        fields.put("duration", duration);
        batch.add(build("init", fields));
    }

    public synchronized void commitRecords() {
        // Example: a batch of 1 init record and a queue of 3 leave 4 saved records. No upload
        // starts here, and the batch stays as it is. Only clearRecords empties it, so committing
        // twice without it queues the same records twice.
        queue.addAll(batch);
        persist();
    }

    public synchronized void clearRecords() {
        batch.clear();
    }

    /** Starts a new record session. */
    public synchronized void resetRecords() {
        // Only records built after this call carry the new id; records already queued keep theirs.
        sessionId = UUID.randomUUID().toString();
    }

    public void scheduleRecordUpload() {
        // Uploads with no callback, so "busy", "empty" and the final result are not reported.
        upload(null);
    }

    public void recordLoginSuccess(String type, String uid, String source) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("type", type);
        fields.put("uid", uid);
        fields.put("source", source);
        recordEvent("login_success", fields);
    }

    public void recordLoginFail(String type, String source, String msg) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("type", type);
        fields.put("source", source);
        fields.put("msg", msg);
        recordEvent("login_fail", fields);
    }

    public void recordLoginFailure(String type, String source, String msg) {
        // recordLoginFailure and recordLoginFailed both forward here and write the same login_fail
        // record.
        recordLoginFail(type, source, msg);
    }

    public void recordLoginFailed(String type, String source, String msg) {
        recordLoginFail(type, source, msg);
    }

    public void recordPhoneLoginOpen() {
        recordEvent("phone_login_open", new HashMap<>());
    }

    public void recordPhoneBindOpen() {
        recordEvent("phone_bind_open", new HashMap<>());
    }

    public void recordPhoneLoginClickArea() {
        recordEvent("phone_login_click_area", new HashMap<>());
    }

    public void recordPhoneBindClickArea() {
        recordEvent("phone_bind_click_area", new HashMap<>());
    }

    public void recordPhoneLoginClickSend() {
        recordEvent("phone_login_click_send", new HashMap<>());
    }

    public void recordPhoneBindClickSend() {
        recordEvent("phone_bind_click_send", new HashMap<>());
    }

    public void recordPhoneLoginSure() {
        recordEvent("phone_login_sure", new HashMap<>());
    }

    public void recordPhoneBindSure() {
        recordEvent("phone_bind_sure", new HashMap<>());
    }

    public void recordPhoneLoginClickSure() {
        // Forwards to recordPhoneLoginSure, so both names write one phone_login_sure record.
        recordPhoneLoginSure();
    }

    public void recordPhoneBindClickSure() {
        recordPhoneBindSure();
    }

    public void recordSetPassword(String uid) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("uid", uid);
        recordEvent("set_password", fields);
    }

    public void recordUserCenterShow() {
        recordEvent("user_center_show", new HashMap<>());
    }

    public void recordBindAccountClick() {
        recordEvent("bind_account_click", new HashMap<>());
    }

    public void recordDeviceManagerClick() {
        recordEvent("device_manager_click", new HashMap<>());
    }

    public void recordHelpClick() {
        recordEvent("help_click", new HashMap<>());
    }

    public void recordNewGuestClick() {
        recordEvent("new_guest_click", new HashMap<>());
    }

    public void recordLegalClick() {
        recordEvent("legal_click", new HashMap<>());
    }

    public void recordSettingsClick() {
        recordEvent("settings_click", new HashMap<>());
    }

    public void recordChangeAccountClick() {
        recordEvent("change_account_click", new HashMap<>());
    }

    /**
     * Both ids are stored exactly as passed, nulls included.
     */
    public void recordGuestDeleteClick(String uid, String ndid) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("uid", uid);
        fields.put("ndid", ndid);
        recordEvent("guest_delete_click", fields);
    }

    public void recordPwdSettingClick(String uid) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("uid", uid);
        recordEvent("pwd_setting_click", fields);
    }

    /** Queues one record and uploads the queue. */
    public void recordEvent(String event, Map<String, Object> fields) {
        // The record is added and saved under the lock. The upload call stays outside it because
        // upload takes the lock itself and then starts a network request.
        synchronized (this) {
            queue.add(build(event, fields));
            persist();
        }
        upload(null);
    }

    private Map<String, Object> build(String event, Map<String, Object> fields) {
        // Copies the caller's map, so the caller's map is left unchanged; event, time and session
        // overwrite any keys of the same name in fields.
        Map<String, Object> record = new HashMap<>(fields);
        record.put("event", event);
        record.put("time", System.currentTimeMillis());
        record.put("session", sessionId);
        return record;
    }

    private void persist() {
        // Writes the whole queue every time; every caller holds the lock, so the saved JSON
        // matches the queue.
        SharedPrefsHelper.putString(context(), KEY, new Gson().toJson(queue));
    }

    /** Sends the queue; what the server took leaves it. One upload runs at a time. */
    private void upload(final Callback callback) {
        final List<Map<String, Object>> sending;
        synchronized (this) {
            // When busy, a new record stays queued for the follow-up upload that onComplete
            // starts; the "busy" or "empty" answer reaches only this call's callback.
            if (uploading || queue.isEmpty()) {
                if (callback != null) {
                    callback.onResult(uploading ? "busy" : "empty");
                }
                return;
            }
            uploading = true;
            // A snapshot, so records queued during the request are not part of it.
            sending = new ArrayList<>(queue);
        }
        NetApi.uploadRecords(new Gson().toJson(sending)).subscribe(new io.reactivex.Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
                synchronized (RecordManager.this) {
                    // removeAll matches records by map equality, so only the sent records leave.
                    // Example: A and B are sent and C arrives meanwhile; after success the saved
                    // queue is [C].
                    queue.removeAll(sending);
                    persist();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Nothing is removed on failure, so the records stay saved, and no follow-up
                // upload starts until the next event or an explicit send.
                LogUtil.warn("record upload failed: " + e.getMessage());
                finish(callback, "fail");
            }

            @Override
            public void onComplete() {
                // finish clears the flag first, so the follow-up upload below is not turned away
                // as busy.
                finish(callback, "ok");
                // records queued while this upload ran go next
                synchronized (RecordManager.this) {
                    // Stops the chain once the queue is empty; otherwise each round sends whatever
                    // gathered during the previous one.
                    if (queue.isEmpty()) {
                        return;
                    }
                }
                upload(null);
            }
        });
    }

    private void finish(Callback callback, String result) {
        synchronized (this) {
            // The flag is reset under the lock, and the callback runs outside it, so a callback
            // that records an event cannot block on the lock.
            uploading = false;
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
