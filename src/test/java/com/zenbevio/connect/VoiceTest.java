/*
 * Exercises the voice API a game gets from ActivitySDK: rooms, mic, recording, upload, download,
 * speech-to-text and playback. Every callback is a dynamic proxy made by told() that appends
 * "method args" to the shared heard list. next() removes those entries one at a time in arrival
 * order, so each assertion checks which callback fired and in what order. setUp initialises
 * ActivityAgent with ActivityAgentTest's INIT and GAME_USER, grants RECORD_AUDIO and unsets the
 * platform. Every test therefore starts uninitialised until it calls init().
 */
package com.zenbevio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.audio.IAudioDownloadCallback;
import com.wellevia.activity.audio.IAudioMicCallback;
import com.wellevia.activity.audio.IAudioPlayCallback;
import com.wellevia.activity.audio.IAudioRecognizeCallback;
import com.wellevia.activity.audio.IAudioRecordCallback;
import com.wellevia.activity.audio.IAudioRoomCallback;
import com.wellevia.activity.audio.IAudioUploadCallback;
import com.wellevia.activity.engine.ActivityAgent;
import com.wellevia.activity.open.sub.VoiceAPI;
import com.wellevia.voicesdk.OneVoiceSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Voice, as a game reaches it through ActivitySDK.getInstance().voiceAPI(). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox for all tests that share the server stand-in
public class VoiceTest {

    private GameDevice device;
    private VoiceAPI voice;
    /**
     * A copy-on-write list, because the proxies may append from callback threads while the test
     * thread polls and removes entries.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /** A callback that writes down each call it gets: "method arg...". */
    private <T> T told(Class<T> type) {
        // Joins the method name and each argument's string form with spaces. A method with no
        // arguments gets a null args array, which the loop treats as empty. For example,
        // onFail(-500, "Not init.") becomes "onFail -500 Not init.".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                call.append(' ').append(arg);
            }
            heard.add(call.toString());
            return null;
        }));
    }

    private String next() throws InterruptedException {
        // Fails the test if no entry arrives within five seconds; otherwise it takes the oldest
        // entry.
        assertTrue(device.waitFor(() -> !heard.isEmpty(), 5000));
        return heard.remove(0);
    }

    @Before
    public void setUp() throws Exception {
        device = new GameDevice();
        ActivityAgent.getInstance().setActivity(device.game);
        ActivityAgent.getInstance().init(ActivityAgentTest.INIT);
        ActivityAgent.getInstance().setGameUserInfo(ActivityAgentTest.GAME_USER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        voice = ActivitySDK.getInstance().voiceAPI();
        // Unsets the platform so that voice state from an earlier test never leaves this one
        // initialised, which callsBeforeInitFail depends on.
        voice.unsetPlatform();
    }

    private void init() throws InterruptedException {
        voice.setPlatformInit(1400000000L, 1);
        // The condition never holds, so this is simply a 200 ms pause that gives the
        // initialisation time to finish.
        device.waitFor(() -> false, 200);
    }

    @Test
    public void callsBeforeInitFail() throws Exception {
        voice.enterAudioRoom("room1", 1, told(IAudioRoomCallback.class));
        // Before init, entering a room fails with -500 and "Not init.". The same call succeeds
        // once init has run.
        assertEquals("onFail -500 Not init.", next());
        init();
        voice.enterAudioRoom("room1", 1, told(IAudioRoomCallback.class));
        assertEquals("onEnterRoom", next());
    }

    @Test
    public void aRoomTellsWhoComesAndGoes() throws Exception {
        init();
        voice.enterAudioRoom("room1", 1, told(IAudioRoomCallback.class));
        // Entering gives four events in this order: the entry, u1 joining (change type 1), the
        // member count and zero audio streams.
        assertEquals(Arrays.asList("onEnterRoom", "onRoomMemberChange 1 u1", "onMemberCountChange 1 1 0", "onAudioStreamsChange 0"),
                Arrays.asList(next(), next(), next(), next()));
        voice.setMicEnable(device.game, true, told(IAudioMicCallback.class));
        assertEquals("onSuccess", next());
        // Turning the mic on raises the stream count to 1. Pause drops it to 0 and resume brings
        // it back.
        assertEquals("onAudioStreamsChange 1", next());
        assertTrue(voice.setLoudspeakerEnable(true));
        voice.pause();
        assertEquals("onAudioStreamsChange 0", next());
        voice.resume();
        assertEquals("onAudioStreamsChange 1", next());
        voice.exitAudioRoom();
        // Leaving reports u1's change of type 2 before onExitRoom.
        assertEquals("onRoomMemberChange 2 u1", next());
        assertEquals("onExitRoom", next());
    }

    @Test
    public void aVoiceMessageIsRecordedUploadedFetchedReadAndPlayed() throws Exception {
        init();
        OneVoiceSDK.saying("meet at the gate");
        voice.startRecording(device.game, false, told(IAudioRecordCallback.class));
        device.waitFor(() -> false, 200);
        voice.stopRecording(false);
        // The record callback's third word is the file path. The file must hold exactly the text
        // given to OneVoiceSDK.saying.
        String path = next().split(" ")[2];
        assertEquals("meet at the gate", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        voice.uploadAudioFile("v1", path, told(IAudioUploadCallback.class));
        // The upload callback's third word is the file id, which recognition uses later. The
        // download waits until the server holds asset "v1".
        String fileId = next().split(" ")[2];
        assertTrue(device.waitFor(() -> device.server().activityServer().asset("v1") != null, 5000));
        voice.downloadAudioFile("v1", told(IAudioDownloadCallback.class));
        String downloaded = next().split(" ")[2];
        assertEquals("meet at the gate", new String(Files.readAllBytes(new File(downloaded).toPath()), StandardCharsets.UTF_8));

        voice.recognizeAudioUrl(fileId, told(IAudioRecognizeCallback.class));
        assertEquals("onSuccess " + fileId + " meet at the gate", next());
        voice.playAudioFile(downloaded, told(IAudioPlayCallback.class));
        assertEquals("onComplete " + downloaded, next());

        voice.startRecording(device.game, true, told(IAudioRecordCallback.class));
        device.waitFor(() -> false, 200);
        voice.stopRecording(true);
        // Cancelling (true to both start and stop) ends the recording with -502 "cancel". After a
        // further 500 ms the list is still empty, so no other callback follows.
        assertEquals("onFail -502 cancel", next());
        device.waitFor(() -> false, 500);
        assertTrue(heard.isEmpty());
    }
}
