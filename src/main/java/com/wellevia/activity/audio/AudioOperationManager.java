/*
 * Wraps OneVoiceSDK voice features behind one shared instance: platform setup, room entry and
 * exit, speaker and microphone, push-to-talk recording, playback, upload, download and
 * speech-to-text. Results reach callers through callbacks they supply. Most public calls check
 * that setPlatformInit has succeeded, issue a request on the selected platform and store the
 * callback; the result arrives later through the event listener built in the constructor, which
 * finds the stored callback, invokes it and usually drops it. Recording, playback and room
 * callbacks each occupy a single slot, while upload, download and recognition callbacks sit in
 * maps keyed by file path or id, so several can be pending. Failures caught before or at the SDK
 * call are reported at once with negative codes, mostly -500 not initialised, -501 bad parameters,
 * -502 a rejected SDK call, -503 a network failure and -504 a missing permission.
 */
package com.wellevia.activity.audio;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.TMG.ITMGContext;
import com.wellevia.activity.bean.BaseHttpResponse;
import com.wellevia.activity.bean.open.DownloadResult;
import com.wellevia.activity.cache.MediaCache;
import com.wellevia.activity.cos.CosRequestFactory;
import com.wellevia.activity.manager.AppInfoManager;
import com.wellevia.activity.manager.SdkConfigManager;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.utils.JsonUtils;
import com.wellevia.activity.utils.Logger;
import com.google.gson.reflect.TypeToken;
import com.wellevia.permission.newapi.PermissionUtil;
import com.wellevia.voicesdk.LanguageType;
import com.wellevia.voicesdk.OneVoiceSDK;
import com.wellevia.voicesdk.PlatformType;
import com.wellevia.voicesdk.WMRTCErrorCode;
import com.wellevia.voicesdk.impl.gme.GMERoomInfo;
import com.wellevia.voicesdk.interfaces.IInitCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AudioOperationManager {

    private static final String TAG = "AudioOperationManager";
    /**
     * Extension appended to the millisecond timestamp that names each new recording file; for
     * example, 12345 becomes 12345.ptt.
     */
    private static final String PTT_SUFFIX = ".ptt";

    /**
     * Folder name sent with the asset record after an upload completes.
     */
    private static final String VOICE_BUSINESS_FOLDER = "voice";

    /**
     * Keys of the extras read from each SDK event Intent; RESULT carries the error code, where 0
     * means success.
     */
    private final String FILE_PATH = "file_path";
    private final String FILE_ID = "file_id";
    private final String TEXT = "text";
    private final String RESULT = "result";
    private final String ERROR_INFO = "error_info";
    /**
     * Listener handed to OneVoiceSDK.setPlatform; every SDK event for this manager is routed
     * through its OnEvent.
     */
    private ITMGCallback dispatcherBase;
    /**
     * Becomes true only in the asynchronous init success callback, and false on init failure or
     * unsetPlatform; most public calls refuse to run with -500 while it is false.
     */
    private boolean mIsInit = false;
    /**
     * Platform passed to every SDK call; it stays WMRTCDefault until setPlatformInit maps the
     * caller's integer.
     */
    private PlatformType mPlatformType = PlatformType.WMRTCDefault;
    /**
     * Single pending recording callback, set only after a recording starts and cleared when the
     * recording ends, fails or is cancelled.
     */
    private IAudioRecordCallback mRecordingCallback;
    /**
     * Room callback set by enterAudioRoom; it stays in place across member and stream updates and
     * is dropped on room exit or disconnect.
     */
    private IAudioRoomCallback mRoomStatusCallback;
    /**
     * Single pending playback callback; starting another playback replaces it without notifying
     * the earlier one.
     */
    private IAudioPlayCallback mPlayCallback;

    // 上传.
    private HashMap<String, Pair<String, IAudioUploadCallback>> mUploadCallback;
    /**
     * Recognition callbacks keyed by the URL passed to recognizeAudioUrl; the completion event
     * removes the entry using its file_id extra, so the two values must match for the callback to
     * fire.
     */
    private HashMap<String, IAudioRecognizeCallback> mUploadRecognizeCallback;
    // 下载.
    private HashMap<String, Pair<String, IAudioDownloadCallback>> mDownloadCallback;

    /**
     * Creates the SDK event listener and empty callback maps. Upload callbacks are keyed by local
     * file path and download callbacks by save path, matching the file_path extra of their
     * completion events.
     */
    public AudioOperationManager() {
        dispatcherBase = new ITMGCallback() {
            // Dispatches each SDK event by type to the stored callback for that operation;
            // one-shot callbacks are removed as they are delivered, so a repeated event for the
            // same operation finds nothing to call.
            @Override
            public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE itmg_main_event_type, Intent data) {
                Logger.debug(TAG, "itmg_main_event_type = " + itmg_main_event_type);
                // A missing result extra reads as -2, which every branch that tests for 0 treats
                // as failure.
                int nErrCode = data.getIntExtra(RESULT, -2);
                String strMsg = data.getStringExtra(ERROR_INFO);
                Logger.debug(TAG, "nErrCode = " + nErrCode);

                // 1、ttp 停止录音
                // 结束录音成功并且返回合成结果
                String recordPath = "";
                // Streaming recognition has finished: the recording callback gets the error code
                // and final file path whatever the outcome, then the slot is freed.
                if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE) {
                Logger.debug(TAG, "data.getStringExtra(\"file_path\") = " + data.getStringExtra(FILE_PATH));
                recordPath = data.getStringExtra(FILE_PATH);
                Logger.debug(TAG, "data.getStringExtra(\"file_path\") = " + data.getStringExtra(FILE_PATH));
                if (mRecordingCallback != null) {
                    mRecordingCallback.onComplete(nErrCode, recordPath);
                }
                mRecordingCallback = null;
                    //2、结束播放
                } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE) {
                    String path = data.getStringExtra(FILE_PATH);
                    // Playback counts as successful only on code 0; either way the play slot is
                    // cleared afterwards, so the next playAudioFile starts fresh.
                    if (0 == nErrCode) {
                        if (mPlayCallback != null) {
                            mPlayCallback.onComplete(path);
                        }
                    } else {
                        if (mPlayCallback != null) {
                            mPlayCallback.onFail(nErrCode, "TMG -> play audio error.");
                        }
                    }
                    mPlayCallback = null;
                } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_IS_RUNNING) {
                    String path = data.getStringExtra(FILE_PATH);
                    String text = data.getStringExtra(TEXT);
                    Logger.debug(TAG, "data.getStringExtra(\"file_path\") = " + data.getStringExtra(FILE_PATH));
                    Logger.debug(TAG, "data.getStringExtra(\"text\") = " + data.getStringExtra(TEXT)
                            + ", mRecordingCallbackMap = " + mRecordingCallback);

                    // An intermediate recognition result keeps the recording callback alive only
                    // when it has a path, code 0 and a callback to receive it. Every other case
                    // falls through and clears the slot, after reporting onFail when the code is
                    // non-zero.
                    if (TextUtils.isEmpty(path)) {
                    } else {
                        if (0 == nErrCode) {
                            if (mRecordingCallback != null) {
                                mRecordingCallback.onProgress(path, text);
                                return;
                            }
                        } else {
                            if (mRecordingCallback != null) {
                                mRecordingCallback.onFail(nErrCode, "TMG -> STREAMINGRECOGNITION error.");
                            }
                        }
                    }
                    mRecordingCallback = null;
                } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE) {
                    String path = data.getStringExtra(FILE_PATH);
                    Logger.debug(TAG, "data.getStringExtra(\"file_path\") = " + data.getStringExtra(FILE_PATH));
                    String fileId = data.getStringExtra(FILE_ID);
                    Logger.debug(TAG, "data.getStringExtra(\"file_id\") = " + data.getStringExtra(FILE_ID));

                    // 上传原始音频文件成功：回调给上层应用 fileId。
                    // 上传原始音频文件失败：回调给上层应用失败信息。
                    if (TextUtils.isEmpty(path)) {
                        // Without a path the pending entry cannot be found, so it is left in the
                        // map.
                        return;
                    }
                    // The entry is removed before any callback runs, so a repeated event for the
                    // same path gets no callback.
                    Pair<String, IAudioUploadCallback> pair =  mUploadCallback.remove(path);
                    // Success needs both code 0 and a non-empty file id; a failure reported to a
                    // callback returns early and skips the asset record below.
                    if (0 == nErrCode && !TextUtils.isEmpty(fileId)) {
                        if (pair != null && pair.second != null) {
                            pair.second.onSuccess(pair.first, fileId);
                        }
                    } else {
                        if (pair != null && pair.second != null) {
                            pair.second.onFail(nErrCode, "TMG -> upload complete error.");
                            return;
                        }
                    }

                    // After a delivered success, or when no callback was registered, the business
                    // id is linked to the returned file id by sending an asset record in the voice
                    // folder; its result is only logged.
                    if (pair != null && !TextUtils.isEmpty(pair.first)) {
                        CosRequestFactory.buildAssetPutRequest(AppInfoManager.getInstance().getContext(),
                                pair.first, fileId, VOICE_BUSINESS_FOLDER)
                                .execute(new ResponseCallback<String>() {

                            @Override
                            public void onError(Throwable error) {
                                Logger.info(TAG,  "onResponse getUploadHttpEngine onResponse onError = " + error.getMessage());
                            }

                            @Override
                            public void onResponse(String s) {
                                Logger.info(TAG,  "onResponse getUploadHttpEngine onResponse result = " + s);
                            }
                        });
                    }
                } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE) {
                    // Plain recording has finished: handled as in the streaming case, with the
                    // callback receiving the code and path even on failure.
                    recordPath = data.getStringExtra(FILE_PATH);
                    Logger.debug(TAG, "data.getStringExtra(\"file_path\") = " + data.getStringExtra(FILE_PATH));
                    if (mRecordingCallback != null) {
                        mRecordingCallback.onComplete(nErrCode, recordPath);
                    }
                    mRecordingCallback = null;
                } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE) {
                    String path = data.getStringExtra(FILE_PATH);
                    String fileId = data.getStringExtra(FILE_ID);
                    Logger.debug(TAG, "data.getStringExtra(\"file_path\") = " + data.getStringExtra(FILE_PATH));
                    Logger.debug(TAG, "data.getStringExtra(\"file_id\") = " + data.getStringExtra(FILE_ID));

                    // The download entry is keyed by save path, so an event without a path cannot
                    // be matched and is ignored.
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    Pair<String, IAudioDownloadCallback> pair =  mDownloadCallback.remove(path);
                    if (0 == nErrCode) {
                        if (pair != null && pair.second != null) {
                            pair.second.onSuccess(pair.first, path);
                        }
                        // The downloaded file is cached under the event's file_id even when no
                        // callback was waiting; the four-argument downloadAudioFile checks this
                        // cache by URL before downloading again.
                        MediaCache.getInstance().put(fileId, path);
                    } else {
                        if (pair != null && pair.second != null) {
                            pair.second.onFail(nErrCode, "TMG -> download complete error.");
                        }
                    }

                } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE) {
                    String fileId = data.getStringExtra(FILE_ID);
                    String text = data.getStringExtra(TEXT);
                    Logger.debug(TAG, "data.getStringExtra(\"file_id\") = " + data.getStringExtra(FILE_ID));
                    Logger.debug(TAG, "data.getStringExtra(\"text\") = " + data.getStringExtra(TEXT));

                    // Speech-to-text results are matched by file id; an event without one is
                    // ignored and leaves any pending entry in place.
                    if (TextUtils.isEmpty(fileId)) {
                        return;
                    }
                    IAudioRecognizeCallback callback =  mUploadRecognizeCallback.remove(fileId);
                    if (0 == nErrCode) {
                        if (callback != null) {
                            callback.onSuccess(fileId, text);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(nErrCode, "TMG -> speech to text complete error.");
                        }
                    }
                } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE) {
                    // Member changes report code 1 for entry and 2 for exit, once per user in
                    // user_list, so a list of three ids produces three onRoomMemberChange calls.
                    // Other event ids are ignored.
                    int eventId = data.getIntExtra("event_id", 0);
                    if (1 == eventId) { // ITMG_EVENT_ID_USER_ENTER
                        String[] userIdList = data.getStringArrayExtra("user_list");
                        if (userIdList != null && userIdList.length > 0) {
                            for (int i = 0; i < userIdList.length; i++) {
                                String userID = userIdList[i];
                                Logger.debug(TAG, "ITMG_EVENT_ID_USER_ENTER userID = " + userID + ", i = " + i);
                                if (mRoomStatusCallback != null) {
                                    mRoomStatusCallback.onRoomMemberChange(1, userID);
                                }
                            }
                        }
                    } else if (2 == eventId) { // ITMG_EVENT_ID_USER_EXIT
                        String[] userIdList = data.getStringArrayExtra("user_list");
                        if (userIdList != null && userIdList.length > 0) {
                            for (int i = 0; i < userIdList.length; i++) {
                                String userID = userIdList[i];
                                Logger.debug(TAG, "ITMG_EVENT_ID_USER_EXIT userID = " + userID + ", i = " + i);
                                if (mRoomStatusCallback != null) {
                                    mRoomStatusCallback.onRoomMemberChange(2, userID);
                                }
                            }
                        }
                    }
                } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_TYPE) {
                    // Room type changes are only logged.
                    Logger.debug(TAG, "ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_TYPE nErrCode = " + nErrCode
                            + ", nNewRoomType = " + data.getIntExtra("new_room_type", 0) + ", nSubEventType = "
                            + data.getIntExtra("sub_event_type", 0));
                } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_NUMBER_OF_USERS_UPDATE) {
                    // Missing counts read as 0 before being passed to the room callback.
                    int allUser = data.getIntExtra("AllUser", 0);
                    int accUser = data.getIntExtra("AccUser", 0);
                    int proxyUser = data.getIntExtra("ProxyUser", 0);
                    Logger.debug(TAG, "data.getIntExtra(\"AllUser\") = " + allUser);
                    Logger.debug(TAG, "data.getIntExtra(\"AccUser\") = " + accUser);
                    Logger.debug(TAG, "data.getIntExtra(\"ProxyUser\") = " + proxyUser);
                    if (mRoomStatusCallback != null) {
                        mRoomStatusCallback.onMemberCountChange(allUser, accUser, proxyUser);
                    }
                } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_NUMBER_OF_AUDIOSTREAMS_UPDATE) {
                    int audioStreams = data.getIntExtra("AudioStreams", 0);
                    Logger.debug(TAG, "data.getIntExtra(\"AudioStreams\") = " + audioStreams);
                    if (mRoomStatusCallback != null) {
                        mRoomStatusCallback.onAudioStreamsChange(audioStreams);
                    }
                } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM) {
                    // The room callback is kept after an enter event, whether it succeeded or
                    // failed, so later member and stream updates still reach it.
                    if (0 == nErrCode) {
                        if (mRoomStatusCallback != null) {
                            mRoomStatusCallback.onEnterRoom();
                        }
                        Logger.debug(TAG, "ITMG_MAIN_EVENT_TYPE_ENTER_ROOM");
                    } else {
                        if (mRoomStatusCallback != null) {
                            mRoomStatusCallback.onFail(nErrCode, "TMG -> enter room fail. strMsg = " + strMsg);
                        }
                        Logger.debug(TAG, "nErrCode = " + nErrCode);
                        Logger.debug(TAG, "strMsg = " + strMsg);
                    }
                } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM) {
                    // The room callback is dropped after any exit event, so events for a later
                    // room need a new enterAudioRoom.
                    if (0 == nErrCode) {
                        if (mRoomStatusCallback != null) {
                            mRoomStatusCallback.onExitRoom();
                        }
                        Logger.debug(TAG, "ITMG_MAIN_EVENT_TYPE_EXIT_ROOM");
                    } else {
                        if (mRoomStatusCallback != null) {
                            mRoomStatusCallback.onFail(nErrCode, "TMG -> enter room fail. strMsg = " + strMsg);
                        }
                        Logger.debug(TAG, "nErrCode = " + nErrCode);
                        Logger.debug(TAG, "strMsg = " + strMsg);
                    }
                    mRoomStatusCallback = null;

                } else if (itmg_main_event_type == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT) {
                    // A disconnect is reported once, and then the callback is dropped.
                    if (mRoomStatusCallback != null) {
                        mRoomStatusCallback.onDisconnectRoom(nErrCode, "room disconnect. strMsg = " + strMsg);
                        mRoomStatusCallback = null;
                    }
                    Logger.debug(TAG, "ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT");
                    Logger.debug(TAG, "nErrCode = " + nErrCode);
                    Logger.debug(TAG, "strMsg = " + strMsg);
                }
            }
        };

        // Callback slots start empty; nothing is delivered until an operation registers one.
        mRecordingCallback = null;
        mRoomStatusCallback = null;
        mPlayCallback = null;

        mUploadCallback = new HashMap<>();
        mUploadRecognizeCallback = new HashMap<>();
        mDownloadCallback = new HashMap<>();
    }

    /**
     * Returns the shared instance, built on first use when the Holder class loads.
     */
    public static AudioOperationManager getInstance() {
        return AudioOperationManager.Holder.INSTANCE;
    }

    /**
     * Maps the integer platform, starts SDK initialisation with the app id, key, user id, game app
     * id and device id, and registers the event listener. The outcome arrives asynchronously:
     * success sets mIsInit, and failure clears it and drops every pending callback.
     */
    public void setPlatformInit(long gameAppId, int platformType) {
        PlatformType platformTypeEnum = getPlatformType(platformType);
        OneVoiceSDK.getInstance().setPlatform(
                AppInfoManager.getInstance().getContext(), platformTypeEnum, AppInfoManager.getInstance().getAppId(),
                AppInfoManager.getInstance().getAppKey(), String.valueOf(AppInfoManager.getInstance().getUserId()), String.valueOf(gameAppId) , SdkConfigManager.getInstance().getDeviceId(AppInfoManager.getInstance().getContext()),
                new IInitCallback() {
                    @Override
                    public void onFailed(String s) {
                        Logger.debug(TAG, "setPlatformInit onFailed s = " + s);
                        mIsInit = false;
                        unregisterAudioSubDispatcher();
                    }

                    @Override
                    public void onSuccess() {
                        mIsInit = true;
                        Logger.debug(TAG, "setPlatformInit onSuccess ");
                    }
                }, dispatcherBase);
        // The platform is recorded at once, before init completes, so later calls target it even
        // though they are rejected until mIsInit becomes true.
        mPlatformType = platformTypeEnum;
    }

    /**
     * Converts the caller's integer to a platform: 1 to 8 select specific platforms, -1 gives
     * WMRTCUnKnown, and any other value, such as 0 or 9, falls back to WMRTCDefault.
     */
    private PlatformType getPlatformType(int voiceType) {
        switch(voiceType) {
            case 1:
                return PlatformType.WMRTCGME;
            case 2:
                return PlatformType.WMRTCTRTC;
            case 3:
                return PlatformType.WMRTCAgora;
            case 4:
                return PlatformType.WMRTCAli;
            case 5:
                return PlatformType.WMRTCNE;
            case 6:
                return PlatformType.WMRTCYoumi;
            case 7:
                return PlatformType.WMRTCGVoice;
            case 8:
                return PlatformType.WMRTCIFlyMSC;
            default:
                if (-1 == voiceType) {
                    return PlatformType.WMRTCUnKnown;
                }
                return PlatformType.WMRTCDefault;
        }
    }

    /**
     * Releases the current platform and drops every pending callback without notifying it;
     * setPlatformInit must succeed again before the guarded calls work.
     */
    public void unsetPlatform() {
        OneVoiceSDK.getInstance().unsetPlatform(mPlatformType);
        mIsInit = false;
        unregisterAudioSubDispatcher();
    }

    /**
     * 进入语音房间.
     *
     * @param roomId :房间号
     * @param roomType :房间类型
     * @param callback :结果回调
     */
    public void enterAudioRoom(String roomId, int roomType, IAudioRoomCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }

        // The callback is stored before joining so the enter-room event can find it; the join
        // call's return value is only logged and is not reported to the callback.
        GMERoomInfo roomInfo = new GMERoomInfo(roomId, roomType);
        mRoomStatusCallback = callback;
        // 打印加入房间的返回值
        Logger.debug(TAG, "OneVoiceSDK.getInstance().joinRoomPlatform(PlatformType.WMRTCGME, roomInfo, null) = "
                + String.valueOf(OneVoiceSDK.getInstance().joinRoomPlatform(mPlatformType, roomInfo, null)));

    }

    /**
     * Leaves the room without an init check; the exit-room event then notifies and drops the room
     * callback.
     */
    public void exitAudioRoom() {
        OneVoiceSDK.getInstance().leaveRoomPlatform(mPlatformType, null);
    }

    /**
     * Applies the speaker setting and returns whether the SDK reads it back as enabled (value 1),
     * so the result reflects the speaker state rather than whether the call worked; it returns
     * false before init.
     */
    public boolean setLoudspeakerEnable(boolean enable) {
        if (!mIsInit) {
            return false;
        }
        OneVoiceSDK.getInstance().setupEnableSpeaker(mPlatformType, enable);

        return 1 == OneVoiceSDK.getInstance().getEnableSpeakerWithPlatform(mPlatformType);
    }

    /**
     * Turning the microphone on first asks for the record-audio permission with explanatory texts;
     * turning it off skips both the permission request and the callback.
     */
    public void setMicEnable(Activity activity, boolean toMic, final IAudioMicCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }

        LinkedHashMap<String, String> permissionsWithDescription = new LinkedHashMap<>();
        permissionsWithDescription.put("android.permission.RECORD_AUDIO", "麦克风");
        String[] descriptions = {"需要获取录音权限，以正常使用麦克风功能。", "拒绝使用录音权限将无法使用此功能。", "请到设置界面手动打开录音权限。"};

        if (toMic) {
            PermissionUtil.requestPermission(activity, true, descriptions, permissionsWithDescription,
                    new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onPermissionResult(List<String> permissionsGranted,
                                                       List<String> permissionsDenied, List<String> permissionsDeniedForever) {
                            // Success needs at least one granted permission and the SDK reporting
                            // the mic as enabled afterwards; any other outcome, including a mic
                            // that stays off, reports -504.
                            if (permissionsGranted.size() > 0) {
                                OneVoiceSDK.getInstance().setupEnableMic(mPlatformType, true);
                                if (OneVoiceSDK.getInstance().getEnableMicWithPlatform(mPlatformType)) {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                    return;
                                }
                            }
                            if (callback != null) {
                                callback.onFail(-504, "has no permissions.");
                            }
                        }
                    });
        } else {
            OneVoiceSDK.getInstance().setupEnableMic(mPlatformType, false);
        }

        return;
    }

    /**
     * Builds a new recording path and asks for the record-audio permission. Once it is granted,
     * the method prepares translation on the platform and starts either streaming-recognition
     * recording or plain recording; the result arrives later through the record or recognition
     * complete events.
     */
    public void startRecording(Activity activity, boolean isTranslate, final IAudioRecordCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }

        // The file name is the current time in milliseconds plus .ptt, so each call gets a fresh
        // path inside the media cache's record location.
        String filePath = MediaCache.getInstance().getRecordPath(String.valueOf(System.currentTimeMillis())
                + PTT_SUFFIX);

        LinkedHashMap<String, String> permissionsWithDescription = new LinkedHashMap<>();
        permissionsWithDescription.put("android.permission.RECORD_AUDIO", "麦克风");


        String[] descriptions = {"需要获取录音权限，以正常使用麦克风功能。", "拒绝使用录音权限将无法使用此功能。", "请到设置界面手动打开录音权限。"};
        PermissionUtil.requestPermission(activity, true, descriptions, permissionsWithDescription,
                new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onPermissionResult(List<String> permissionsGranted,
                                                   List<String> permissionsDenied, List<String> permissionsDeniedForever) {
                        if (permissionsGranted.size() > 0) {
                            // Translation setup must succeed before either kind of recording
                            // starts; a failure reports -501.
                            WMRTCErrorCode wmrtcErrorCode = OneVoiceSDK.getInstance()
                                    .applyTranslationKeyPlatform(mPlatformType);
                            if (wmrtcErrorCode != WMRTCErrorCode.Success) {
                                if (callback != null) {
                                    callback.onFail(-501, "invoke failed.");
                                }
                                return;
                            }

                            // Streaming recognition uses simplified Chinese as both the source and
                            // the target language.
                            if (isTranslate) {
                                if (OneVoiceSDK.getInstance().startRecordingWithStreamingRecognition(mPlatformType,
                                        filePath, LanguageType.CHINESE_SIMPLE, LanguageType.CHINESE_SIMPLE)
                                        == WMRTCErrorCode.Success
                                        && !TextUtils.isEmpty(filePath)) {
                                    // The callback is stored only after the start call succeeds,
                                    // replacing any earlier recording callback.
                                    mRecordingCallback = callback;
                                    return;
                                } else {
                                    if (callback != null) {
                                        callback.onFail(-502, "invoke failed.");
                                    }
                                }
                            } else {
                                if (OneVoiceSDK.getInstance().startRecording(mPlatformType, filePath)
                                        == WMRTCErrorCode.Success
                                        && !TextUtils.isEmpty(filePath)) {
                                    mRecordingCallback = callback;
                                    return;
                                } else {
                                    if (callback != null) {
                                        callback.onFail(-502, "invoke failed.");
                                    }
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail(-504, "permission denied.");
                            }
                        }
                    }
                });
    }

    /**
     * Cancelling discards the recording and reports -502 at once. Stopping leaves the callback in
     * place so the record-complete event can deliver the file path.
     */
    public void stopRecording(boolean toCancel) {
        if (toCancel) {
            OneVoiceSDK.getInstance().cancelRecording(mPlatformType);
            if (mRecordingCallback != null) {
                mRecordingCallback.onFail(-502, "cancel");
                mRecordingCallback = null;
            }
        } else {
            OneVoiceSDK.getInstance().stopRecordingPlatform(mPlatformType);
        }
    }

    /**
     * Starts an upload of a local file and registers the callback under that path only after the
     * SDK accepts the request; the business id travels in the pair so the completion event can
     * return it and link it to the file id.
     */
    public void uploadAudioFile(String businessId, String filePath, IAudioUploadCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onFail(-501, "params error.");
            }
            return;
        }

        if (OneVoiceSDK.getInstance().uploadRecordedFilePlatform(mPlatformType, filePath, -1)
                != WMRTCErrorCode.Success) {
            if (callback != null) {
                callback.onFail(-502, "invoke failed.");
            }
            return;
        }

        mUploadCallback.put(filePath, new Pair<String, IAudioUploadCallback>(businessId, callback));
    }

    /**
     * Requests speech-to-text in simplified Chinese for an uploaded file URL; the callback is
     * registered only when the request is accepted, and an empty URL or a rejection reports -501.
     */
    public void recognizeAudioUrl(String url, IAudioRecognizeCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }

        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFail(-501, "recognizeAudioUrl fail");
            }
            return;
        }

        WMRTCErrorCode errorCode = OneVoiceSDK.getInstance()
                .speechToTextPlatform(mPlatformType, url, LanguageType.CHINESE_SIMPLE,
                        LanguageType.CHINESE_SIMPLE, -1);
        if (errorCode == WMRTCErrorCode.Success) {
            mUploadRecognizeCallback.put(url, callback);
        } else {
            if (callback != null) {
                callback.onFail(-501, "recognizeAudioUrl fail");
            }
        }
    }

    public void playAudioFile(String filePath, IAudioPlayCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onFail(-501, "params error.");
            }
            return;
        }

        // The play slot is filled before the call and cleared again if the SDK rejects it, so only
        // an accepted playback waits for the play-complete event.
        mPlayCallback = callback;
        WMRTCErrorCode errorCode = OneVoiceSDK.getInstance().playRecordedFilePlatform(mPlatformType, filePath);
        if (errorCode != WMRTCErrorCode.Success) {
            if (callback != null) {
                callback.onFail(-502, "invoke failed.");
            }
            mPlayCallback = null;
        }
    }

    /**
     * Resolves a business id to a download URL through the remote asset service, then hands off to
     * the four-argument overload with a save path derived from that URL. An empty response, a
     * non-zero code, a missing result or an empty URL all report -503, as does a transport error.
     */
    public void downloadAudioFile(String businessId, final IAudioDownloadCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }

        if (TextUtils.isEmpty(businessId)) {
            if (callback != null) {
                callback.onFail(-501, "params error.");
            }
            return;
        }

        CosRequestFactory.buildAssetGetRequest(AppInfoManager.getInstance().getContext(), businessId)
                .execute(new ResponseCallback<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            // The raw JSON is parsed into the generic response type through a
                            // TypeToken, so the result field is typed as DownloadResult.
                            BaseHttpResponse<DownloadResult> tResponse = (BaseHttpResponse<DownloadResult>) JsonUtils.fromJson(s,
                                    new TypeToken<BaseHttpResponse<DownloadResult>>() {
                                    }.getType());
                            if (tResponse != null && tResponse.getCode() == 0 && tResponse.getResult() != null
                                && !TextUtils.isEmpty(tResponse.getResult().getUrl())) {
                                final String fileUrl = tResponse.getResult().getUrl();
                                downloadAudioFile(businessId, fileUrl, MediaCache.getInstance().getDownloadPath(fileUrl), callback);
                                return;
                            }
                        }

                        if (callback != null) {
                            callback.onFail(-503, "network error.");
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (callback != null) {
                            callback.onFail(-503, "network error.");
                        }
                    }
                });
    }

    /**
     * Serves a cached file at once when one is stored for the URL; otherwise starts an SDK
     * download to savePath and registers the callback under that path for the download-complete
     * event.
     */
    public void downloadAudioFile(String businessId, String url, String savePath, IAudioDownloadCallback callback) {
        if (!mIsInit) {
            if (callback != null) {
                callback.onFail(-500, "Not init.");
            }
            return;
        }

        // 音频文件支持缓存.
        final String filePath = MediaCache.getInstance().get(url);
        // The cache is consulted before the parameter check, so a cache hit succeeds even without
        // a save path.
        if (!TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onSuccess(businessId, filePath);
            }
            return;
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            if (callback != null) {
                callback.onFail(-501, "params error.");
            }
            return;
        }

        WMRTCErrorCode errorCode = OneVoiceSDK.getInstance().downloadRecordedFilePlatform(mPlatformType, url,
                savePath, -1);
        // A rejected download is reported as -501, the same code as a parameter error.
        if (errorCode != WMRTCErrorCode.Success) {
            if (callback != null) {
                callback.onFail(-501, "params error.");
            }
            return;
        }

        // A second download to the same save path replaces the earlier pending callback.
        mDownloadCallback.put(savePath, new Pair<String, IAudioDownloadCallback>(businessId, callback));
    }

    /**
     * Pause and resume pass straight through to the SDK for the current platform, without an init
     * check.
     */
    public void pause() {
        OneVoiceSDK.getInstance().pause(mPlatformType);
    }

    public void resume() {
        OneVoiceSDK.getInstance().resume(mPlatformType);
    }

    /**
     * Builds room info and requests the message key for that room on the current platform; the
     * result code is not inspected.
     */
    private void switchAudioRoomStatus(String roomId, int roomType) {
        GMERoomInfo roomInfo = new GMERoomInfo(roomId, roomType);
        OneVoiceSDK.getInstance().applyMessageKeyPlatform(mPlatformType, roomInfo);
    }

    /**
     * Drops every pending callback, both single-slot and mapped, without notifying any of them;
     * later SDK events for those operations find nothing to call.
     */
    private void unregisterAudioSubDispatcher() {
        mDownloadCallback.clear();
        mPlayCallback = null;
        mRecordingCallback = null;
        mRoomStatusCallback = null;
        mUploadCallback.clear();
        mUploadRecognizeCallback.clear();
    }

    /**
     * Holds the shared instance; the JVM creates it once, on the first getInstance call, without
     * explicit locking.
     */
    private static class Holder {
        private static final AudioOperationManager INSTANCE = new AudioOperationManager();
    }
}
