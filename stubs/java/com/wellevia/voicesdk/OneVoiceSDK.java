/*
 * Stand-in for the maker's voice SDK over Tencent GME (a device's microphone and speaker and a
 * voice cloud: not served, not rebuilt). It answers as the SDK does, through the delegate's events,
 * always after the call has returned: a room holds the player while they are in it; a recording
 * is the file of what the player says (saying(text) tells the microphone; silence without it);
 * an upload keeps the file under a new file id, a download writes it back, speech-to-text gives
 * what was said in it; playing a file completes.
 */
package com.wellevia.voicesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.TMG.ITMGContext;
import com.tencent.TMG.ITMGContext.ITMG_MAIN_EVENT_TYPE;
import com.wellevia.voicesdk.impl.gme.GMERoomInfo;
import com.wellevia.voicesdk.interfaces.IInitCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OneVoiceSDK {

    private static final OneVoiceSDK INSTANCE = new OneVoiceSDK();

    private final Handler main = new Handler(Looper.getMainLooper());
    /** The cloud's files: file id -> what was recorded. */
    private final Map<String, byte[]> cloud = new ConcurrentHashMap<>();
    private ITMGContext.ITMGDelegate delegate;
    private String userId;
    private String room;
    private boolean speaker;
    private boolean mic;
    private boolean paused;
    private String recordingPath;
    private boolean recognizing;
    private String heard = "";

    public static OneVoiceSDK getInstance() {
        return INSTANCE;
    }

    /** What the microphone hears the player say in the next recording (the device's part). */
    public static void saying(String text) {
        INSTANCE.heard = text;
    }

    public void setPlatform(Context context, PlatformType type, String appId, String appKey, String userId,
                            String gameAppId, String deviceId, IInitCallback callback, ITMGContext.ITMGDelegate delegate) {
        this.delegate = delegate;
        this.userId = userId;
        main.post(() -> {
            if (type == PlatformType.WMRTCUnKnown || TextUtils.isEmpty(appId)) {
                callback.onFailed(type == PlatformType.WMRTCUnKnown ? "unknown platform" : "no app id");
            } else {
                callback.onSuccess();
            }
        });
    }

    public void unsetPlatform(PlatformType type) {
        delegate = null;
        room = null;
    }

    public int joinRoomPlatform(PlatformType type, GMERoomInfo roomInfo, Object callback) {
        if (TextUtils.isEmpty(roomInfo.roomId)) {
            event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, new Intent().putExtra("result", 1001).putExtra("error_info", "no room"));
            return 1001;
        }
        room = roomInfo.roomId;
        event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, new Intent().putExtra("result", 0));
        event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE, new Intent().putExtra("event_id", 1).putExtra("user_list", new String[]{userId}));
        event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_NUMBER_OF_USERS_UPDATE, new Intent().putExtra("AllUser", 1).putExtra("AccUser", 1).putExtra("ProxyUser", 0));
        streams();
        return 0;
    }

    public void leaveRoomPlatform(PlatformType type, Object callback) {
        if (room != null) {
            room = null;
            event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE, new Intent().putExtra("event_id", 2).putExtra("user_list", new String[]{userId}));
            event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, new Intent().putExtra("result", 0));
        }
    }

    public void setupEnableSpeaker(PlatformType type, boolean enable) {
        speaker = enable;
    }

    public int getEnableSpeakerWithPlatform(PlatformType type) {
        return speaker ? 1 : 0;
    }

    public void setupEnableMic(PlatformType type, boolean enable) {
        mic = enable;
        streams();
    }

    public boolean getEnableMicWithPlatform(PlatformType type) {
        return mic;
    }

    public WMRTCErrorCode applyTranslationKeyPlatform(PlatformType type) {
        return delegate == null ? WMRTCErrorCode.NotInit : WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode applyMessageKeyPlatform(PlatformType type, GMERoomInfo roomInfo) {
        return delegate == null ? WMRTCErrorCode.NotInit : WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode startRecording(PlatformType type, String path) {
        return record(path, false);
    }

    public WMRTCErrorCode startRecordingWithStreamingRecognition(PlatformType type, String path, LanguageType speech, LanguageType text) {
        return record(path, true);
    }

    private WMRTCErrorCode record(String path, boolean recognize) {
        if (delegate == null || recordingPath != null || TextUtils.isEmpty(path)) {
            return WMRTCErrorCode.Failed;
        }
        recordingPath = path;
        recognizing = recognize;
        return WMRTCErrorCode.Success;
    }

    public void cancelRecording(PlatformType type) {
        recordingPath = null;
        heard = "";
    }

    public void stopRecordingPlatform(PlatformType type) {
        String path = recordingPath;
        String said = heard;
        recordingPath = null;
        heard = "";
        if (path == null) {
            return;
        }
        // The recording written here holds the UTF-8 bytes of the text given to saying, and no
        // audio as a microphone recording through the SDK would. With no saying call, heard stays
        // empty and the file is empty.
        int result = write(path, said.getBytes(StandardCharsets.UTF_8)) ? 0 : 1;
        if (recognizing) {
            event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_IS_RUNNING,
                    new Intent().putExtra("result", result).putExtra("file_path", path).putExtra("text", said));
            event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE,
                    new Intent().putExtra("result", result).putExtra("file_path", path).putExtra("text", said));
        } else {
            event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE, new Intent().putExtra("result", result).putExtra("file_path", path));
        }
    }

    public WMRTCErrorCode uploadRecordedFilePlatform(PlatformType type, String path, int timeout) {
        if (delegate == null || TextUtils.isEmpty(path)) {
            return WMRTCErrorCode.InvalidParam;
        }
        // Uploaded files live only in the in-memory cloud map of this process, unlike the SDK's
        // voice cloud. A file id made here is known only until the process ends, and downloads and
        // speech-to-text fail for any other id.
        String fileId = "ptt/" + UUID.randomUUID().toString().replace("-", "") + ".ptt";
        try {
            cloud.put(fileId, Files.readAllBytes(new File(path).toPath()));
            event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE, new Intent().putExtra("result", 0).putExtra("file_path", path).putExtra("file_id", fileId));
        } catch (IOException e) {
            event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE, new Intent().putExtra("result", 1).putExtra("file_path", path));
        }
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode downloadRecordedFilePlatform(PlatformType type, String fileId, String savePath, int timeout) {
        if (delegate == null) {
            return WMRTCErrorCode.NotInit;
        }
        byte[] file = cloud.get(fileId);
        int result = file != null && write(savePath, file) ? 0 : 1;
        event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE, new Intent().putExtra("result", result)
                .putExtra("file_path", savePath).putExtra("file_id", fileId));
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode speechToTextPlatform(PlatformType type, String fileId, LanguageType speech, LanguageType text, int timeout) {
        if (delegate == null) {
            return WMRTCErrorCode.NotInit;
        }
        byte[] file = cloud.get(fileId);
        // Recognition here does no speech processing and ignores the language arguments. It
        // decodes the stored bytes back as UTF-8, so the text is exactly what saying gave before
        // that recording.
        event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE, new Intent().putExtra("result", file == null ? 1 : 0)
                .putExtra("file_id", fileId).putExtra("text", file == null ? "" : new String(file, StandardCharsets.UTF_8)));
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode playRecordedFilePlatform(PlatformType type, String path) {
        if (delegate == null) {
            return WMRTCErrorCode.NotInit;
        }
        // No sound is played, unlike the SDK. The completion event only reports result 0 when the
        // path names an existing file, and 1 otherwise.
        event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE, new Intent().putExtra("result", new File(path).isFile() ? 0 : 1)
                .putExtra("file_path", path));
        return WMRTCErrorCode.Success;
    }

    /** Paused, the room gets no audio from here (the streams drop to none). */
    public void pause(PlatformType type) {
        paused = true;
        streams();
    }

    public void resume(PlatformType type) {
        paused = false;
        streams();
    }

    private void streams() {
        if (room != null) {
            event(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_NUMBER_OF_AUDIOSTREAMS_UPDATE, new Intent().putExtra("AudioStreams", mic && !paused ? 1 : 0));
        }
    }

    private static boolean write(String path, byte[] bytes) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void event(ITMG_MAIN_EVENT_TYPE type, Intent data) {
        final ITMGContext.ITMGDelegate target = delegate;
        main.post(() -> {
            if (target != null) {
                target.OnEvent(type, data);
            }
        });
    }
}
