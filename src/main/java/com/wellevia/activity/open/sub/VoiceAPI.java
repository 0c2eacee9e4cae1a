package com.wellevia.activity.open.sub;

import android.app.Activity;

import com.wellevia.activity.audio.AudioOperationManager;
import com.wellevia.activity.audio.IAudioDownloadCallback;
import com.wellevia.activity.audio.IAudioMicCallback;
import com.wellevia.activity.audio.IAudioPlayCallback;
import com.wellevia.activity.audio.IAudioRecognizeCallback;
import com.wellevia.activity.audio.IAudioRecordCallback;
import com.wellevia.activity.audio.IAudioRoomCallback;
import com.wellevia.activity.audio.IAudioUploadCallback;

/**
 * The game's voice (AudioOperationManager): setPlatformInit first; rooms, mic and speaker, voice
 * messages recorded, uploaded, downloaded, turned into text and played.
 */
public class VoiceAPI {

    private static final VoiceAPI INSTANCE = new VoiceAPI();

    private final AudioOperationManager audio = AudioOperationManager.getInstance();

    public static VoiceAPI getInstance() {
        return INSTANCE;
    }

    public void setPlatformInit(long gameAppId, int platformType) {
        audio.setPlatformInit(gameAppId, platformType);
    }

    public void unsetPlatform() {
        audio.unsetPlatform();
    }

    public void enterAudioRoom(String roomId, int roomType, IAudioRoomCallback callback) {
        audio.enterAudioRoom(roomId, roomType, callback);
    }

    public void exitAudioRoom() {
        audio.exitAudioRoom();
    }

    public boolean setLoudspeakerEnable(boolean enable) {
        return audio.setLoudspeakerEnable(enable);
    }

    public void setMicEnable(Activity activity, boolean toMic, IAudioMicCallback callback) {
        audio.setMicEnable(activity, toMic, callback);
    }

    public void startRecording(Activity activity, boolean isTranslate, IAudioRecordCallback callback) {
        audio.startRecording(activity, isTranslate, callback);
    }

    public void stopRecording(boolean toCancel) {
        audio.stopRecording(toCancel);
    }

    public void uploadAudioFile(String businessId, String filePath, IAudioUploadCallback callback) {
        audio.uploadAudioFile(businessId, filePath, callback);
    }

    public void recognizeAudioUrl(String url, IAudioRecognizeCallback callback) {
        audio.recognizeAudioUrl(url, callback);
    }

    public void playAudioFile(String filePath, IAudioPlayCallback callback) {
        audio.playAudioFile(filePath, callback);
    }

    public void downloadAudioFile(String businessId, IAudioDownloadCallback callback) {
        audio.downloadAudioFile(businessId, callback);
    }

    public void downloadAudioFile(String businessId, String url, String savePath, IAudioDownloadCallback callback) {
        audio.downloadAudioFile(businessId, url, savePath, callback);
    }

    public void pause() {
        audio.pause();
    }

    public void resume() {
        audio.resume();
    }
}
