/*
 * Drives ActivityAgent's file calls the way a game engine does, with GameDevice running the main
 * thread. Each call gets a payload with id "f1" and a string-encoded value, and its callback
 * appends the reply text to heard, which answer() takes one entry at a time. Uploads are checked
 * by fetching the returned URL and comparing bytes. Downloads are checked by reading the local
 * file and counting the server's object reads. Pickers are checked by having GameDevice answer the
 * intent the agent started. setUp must run before each test, because the agent singleton and the
 * server are shared by all tests.
 */
package com.zenbevio.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevia.activity.cos.UploadAndDownloadManager;
import com.wellevia.activity.cos.callback.ICosSelectImgUploadCallback;
import com.wellevia.activity.engine.ActivityAgent;
import com.wellevia.activity.media.bean.MediasInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Files, as a game engine uploads, downloads and picks them through ActivityAgent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox for all tests that share the server stand-in
public class CosTest {

    private GameDevice device;
    /**
     * A process-wide singleton, so its cache and activity carry over between tests; setUp rebinds
     * it to each new game activity.
     */
    private final ActivityAgent agent = ActivityAgent.getInstance();
    /**
     * Callbacks may arrive off the main thread, hence the copy-on-write list; answer() removes
     * from the front, so replies are read in arrival order.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        device = new GameDevice();
        agent.setActivity(device.game);
        // Inserts cosBaseUrl as the first key by replacing INIT's opening {"appId" token, so file
        // URLs go to the local server on port 18080; this holds only while INIT starts with that
        // key.
        agent.init(ActivityAgentTest.INIT.replace("{\"appId\"", "{\"cosBaseUrl\":\"http://127.0.0.1:18080/cos\",\"appId\""));
        agent.setGameUserInfo(ActivityAgentTest.GAME_USER);
    }

    /** The value of the next file callback. */
    private JsonObject answer() throws InterruptedException {
        // Fails the test if no reply arrives within ten seconds of running the device.
        assertTrue(device.waitFor(() -> !heard.isEmpty(), 10000));
        JsonObject reply = JsonParser.parseString(heard.remove(0)).getAsJsonObject();
        assertEquals("f1", reply.get("id").getAsString());
        // The value field is itself a JSON string, so it is parsed a second time to get the
        // object.
        return JsonParser.parseString(reply.get("value").getAsString()).getAsJsonObject();
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Quotes in value are escaped and Gson re-serialises the quoted string, so value arrives as
     * one JSON string: {"a":1} becomes "value":"{\"a\":1}".
     */
    private static String payload(String value) {
        return "{\"id\":\"f1\",\"value\":" + JsonParser.parseString("\"" + value.replace("\"", "\\\"") + "\"") + "}";
    }

    @Test
    public void uploadsGiveAUrlThatServesTheSameBytes() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "level 3 notes".getBytes(StandardCharsets.UTF_8));
        // File's toString gives the cache-dir path the agent reads the bytes from.
        agent.uploadFile(payload("{\"uuid\":\"n1\",\"businessType\":\"defaultPicture\",\"filePath\":\"" + file + "\"}"), heard::add);
        JsonObject uploaded = answer();
        assertEquals(0, uploaded.get("code").getAsInt());
        assertEquals("n1", uploaded.get("uuid").getAsString());
        assertEquals("level 3 notes", new String(fetch(uploaded.get("url").getAsString()), StandardCharsets.UTF_8));

        byte[] bytes = {1, 2, 3, 4};
        // The uuid is empty here; only the URL's bytes are checked.
        agent.uploadImageByByte(payload("{\"uuid\":\"\",\"businessType\":\"chatPicture\"}"), bytes, heard::add);
        assertArrayEquals(bytes, fetch(answer().get("url").getAsString()));

        agent.uploadImage(payload("{\"uuid\":\"x\",\"businessType\":\"chatPicture\",\"filePath\":\"/no/such.png\"}"), heard::add);
        // A path that does not exist is reported as code -501 through the same callback.
        assertEquals(-501, answer().get("code").getAsInt());
    }

    @Test
    public void aBatchWithAnEntryWithoutAPathStillSucceeds() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "one.png");
        Files.write(file.toPath(), new byte[]{5, 6});
        List<String[]> done = new CopyOnWriteArrayList<>();
        // Calls the upload manager directly, skipping the agent's JSON layer, with a second entry
        // whose path is empty. The test expects onSuccess, with the first URL serving the file's
        // bytes; onFail would put the message in done[0] and the fetch would fail.
        UploadAndDownloadManager.getInstance().uploadImages(device.game, java.util.Arrays.asList(
                new MediasInfo(file.getPath(), "image/png", null), new MediasInfo("", "image/png", null)), new ICosSelectImgUploadCallback() {
            @Override
            public void onSuccess(String[] urls) {
                done.add(urls);
            }

            @Override
            public void onFail(int code, String msg) {
                done.add(new String[]{msg});
            }
        });
        assertTrue(device.waitFor(() -> !done.isEmpty(), 10000));
        assertArrayEquals(new byte[]{5, 6}, fetch(done.get(0)[0]));
    }

    @Test
    public void downloadsAreCachedUntilTheCacheIsCleared() throws Exception {
        agent.uploadImageByByte(payload("{\"uuid\":\"pic1\",\"businessType\":\"posterPicture\"}"), new byte[]{9, 8, 7}, heard::add);
        String url = answer().get("url").getAsString();
        // Baseline taken after the upload. The first download adds one read and the repeat adds
        // none, because the cached file is reused; after clearCache another read happens, giving
        // reads + 2.
        int reads = device.server().activityServer().objectReads();
        agent.downloadImage(payload("{\"url\":\"" + url + "\"}"), heard::add);
        String path = answer().get("filePath").getAsString();
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(new File(path).toPath()));
        agent.downloadImage(payload("{\"url\":\"" + url + "\"}"), heard::add);
        assertEquals(path, answer().get("filePath").getAsString());
        assertEquals(reads + 1, device.server().activityServer().objectReads());

        agent.clearCache();
        agent.downloadImage(payload("{\"url\":\"" + url + "\"}"), heard::add);
        answer();
        assertEquals(reads + 2, device.server().activityServer().objectReads());

        // by uuid, through the asset registry
        assertTrue(device.waitFor(() -> device.server().activityServer().asset("pic1") != null, 5000));
        agent.downloadFile(payload("{\"uuid\":\"pic1\",\"businessType\":\"posterPicture\"}"), heard::add);
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(new File(answer().get("filePath").getAsString()).toPath()));
        agent.downloadFile(payload("{\"uuid\":\"nobody\",\"businessType\":\"posterPicture\"}"), heard::add);
        // An unknown uuid is reported as -502.
        assertEquals(-502, answer().get("code").getAsInt());
    }

    @Test
    public void pickedFilesAreUploaded() throws Exception {
        // Granting READ_EXTERNAL_STORAGE first lets the picker open without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        agent.chooseImageUpload(payload("{}"), heard::add);
        // pickFiles makes images 40+i pixels wide, so the second one (i=1) must come back 41 wide.
        device.pickFiles("image", 3);
        JsonArray urls = answer().getAsJsonArray("urls");
        assertEquals(3, urls.size());
        byte[] second = fetch(urls.get(1).getAsString());
        assertEquals(41, android.graphics.BitmapFactory.decodeByteArray(second, 0, second.length).getWidth());

        agent.chooseAvatarUpload(payload("{}"), heard::add);
        device.pickFiles("image", 1);
        JsonObject avatar = answer();
        // The single picked image is 40x30; the avatar comes back 30 wide, the picture's height.
        assertEquals("r1", avatar.get("uuid").getAsString());
        byte[] cropped = fetch(avatar.get("url").getAsString());
        assertEquals(30, android.graphics.BitmapFactory.decodeByteArray(cropped, 0, cropped.length).getWidth());

        agent.chooseVideoUpload(payload("{}"), heard::add);
        device.pickFiles("video", 1);
        JsonObject video = answer();
        // pickFiles writes a video's bytes as the text "video N", so this prefix shows the
        // uploaded file is the picked one.
        assertTrue(new String(fetch(video.get("url").getAsString()), StandardCharsets.UTF_8).startsWith("video "));
        assertFalse(video.get("coverUrl").getAsString().isEmpty());

        agent.chooseImageUpload(payload("{}"), heard::add);
        // Zero picks sends RESULT_CANCELED, which the next assertion expects to be reported as
        // -502.
        device.pickFiles("image", 0);
        assertEquals(-502, answer().get("code").getAsInt());
    }

    @Test
    public void aRefusedPermissionGivesItsCode() throws Exception {
        // With the permission denied, the avatar picker is expected to end in -504 rather than
        // open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        agent.chooseAvatarUpload(payload("{}"), heard::add);
        // Runs the device half a second so the agent's request is made before it is answered.
        device.waitFor(() -> false, 500);
        // Grants no permission names, so READ_EXTERNAL_STORAGE stays denied when the request is
        // answered.
        shadowOf(device.game).grantPermissions();
        assertEquals(-504, answer().get("code").getAsInt());

        // The video picker, asked while the permission is still denied, also ends in -504.
        agent.chooseVideoUpload(payload("{}"), heard::add);
        device.waitFor(() -> false, 500);
        assertEquals(-504, answer().get("code").getAsInt());
    }
}
