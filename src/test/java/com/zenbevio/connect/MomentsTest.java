/*
 * Tests the moments features and a page's login data as a game engine reaches them through
 * ActivityAgent, including publishing and image uploads from the page's picker. Before each test
 * the moments session singleton is replaced through reflection, so no logged-in session carries
 * over from an earlier test in the same sandbox. Init uses the shared INIT text with moments
 * switched on and pointed at the local server. Callbacks append their outcome to one list, and
 * next waits for and removes the oldest entry, so results are read in the order they arrived.
 */
package com.zenbevio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.bean.open.MomentEntity;
import com.wellevia.activity.engine.ActivityAgent;
import com.wellevia.activity.moment.session.SessionManager;
import com.wellevia.activity.open.callback.IMomentCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Moments, as a game engine reaches them through ActivityAgent, and the page's login data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox for all tests that share the server stand-in
public class MomentsTest {

    private GameDevice device;
    private final ActivityAgent agent = ActivityAgent.getInstance();
    /**
     * Callbacks may add to this list from other threads while the test polls it, which a
     * copy-on-write list tolerates.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Both outcomes go to the same list, a failure as "fail " plus its code, so a test can assert
     * on either with one string.
     */
    private final IMomentCallback.OnGetMomentUserInfoCallback userInfo = new IMomentCallback.OnGetMomentUserInfoCallback() {
        @Override
        public void onSuccess(String user) {
            heard.add(user);
        }

        @Override
        public void onFail(int code, String msg) {
            heard.add("fail " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        // a fresh game start: no moments session yet
        Field session = SessionManager.class.getDeclaredField("INSTANCE");
        session.setAccessible(true);
        session.set(null, new SessionManager());
        device = new GameDevice();
        agent.setActivity(device.game);
        // The moment settings are spliced in just before the appId key by plain text replacement;
        // if INIT did not contain that exact text, nothing would change and moments would stay
        // off.
        assertEquals(0, agent.init(ActivityAgentTest.INIT.replace("{\"appId\"",
                "{\"momentEnable\":true,\"momentBaseUrl\":\"http://127.0.0.1:18080/moment\",\"cosBaseUrl\":\"http://127.0.0.1:18080/cos\",\"appId\"")));
    }

    @After
    public void tearDown() throws Exception {
        ActivitySDK.getInstance().release();
        device.waitFor(() -> false, 300);
    }

    private String next() throws InterruptedException {
        // A callback that never comes fails this assertion after 10 s rather than yielding null.
        assertTrue(device.waitFor(() -> !heard.isEmpty(), 10000));
        return heard.remove(0);
    }

    @Test
    public void theGameUserLogsIntoMomentsAndGetsItsUser() throws Exception {
        agent.getMomentUserInfo(userInfo);
        // With no game user set yet, the request fails with code 1053.
        assertEquals("fail 1053", next());
        agent.setGameUserInfo(ActivityAgentTest.GAME_USER);
        // Setting the game user logs into moments in the background, so the test waits for the
        // session's user before asking again.
        assertTrue(device.waitFor(() -> SessionManager.getInstance().getUserInfo() != null, 10000));
        agent.getMomentUserInfo(userInfo);
        JsonObject user = JsonParser.parseString(next()).getAsJsonObject();
        assertEquals("Hero", user.get("nickname").getAsString());
    }

    @Test
    public void publishedMomentsAreKept() throws Exception {
        agent.setGameUserInfo(ActivityAgentTest.GAME_USER);
        IMomentCallback.OnPublishMomentCallback published = new IMomentCallback.OnPublishMomentCallback() {
            @Override
            public void onSuccess(String moment) {
                heard.add(moment);
            }

            @Override
            public void onFail(int code, String msg) {
                heard.add("fail " + code + " " + msg);
            }
        };
        MomentEntity moment = new MomentEntity();
        moment.setContent("Boss down!");
        agent.publishMoment(moment, published);
        // The published moment's JSON carries the userId that is used below to look up what the
        // server kept.
        JsonObject first = JsonParser.parseString(next()).getAsJsonObject();
        assertEquals("Boss down!", first.get("content").getAsString());
        // The same entity is reused with new content, and the server keeps both as separate
        // moments in order, the latest last.
        moment.setContent("Again");
        agent.publishMoment(moment, published);
        // Waiting for the second answer ensures both moments are stored before they are counted.
        next();
        List<JsonObject> kept = device.server().activityServer().moments(first.get("userId").getAsString());
        assertEquals(2, kept.size());
        assertEquals("Again", kept.get(1).get("content").getAsString());
    }

    @Test
    public void thePageGetsTheLoginData() throws Exception {
        agent.setGameUserInfo(ActivityAgentTest.GAME_USER);
        agent.openWebView("page1", ActivityAgentTest.PAGE, "{}");
        assertTrue(device.waitFor(device::pageOpen, 3000));
        WebView page = device.page();
        device.pageCalls(page, "fetchLoginData", null, "cb_1");
        JsonObject answer = JsonParser.parseString(GameDevice.pageGot(page).get("responseData").getAsString()).getAsJsonObject();
        assertEquals(0, answer.get("code").getAsInt());
        // The role and server names come from the game user set at the start of this test.
        assertEquals("Hero", answer.getAsJsonObject("result").get("roleName").getAsString());
        assertEquals("North", answer.getAsJsonObject("result").get("serverName").getAsString());
    }

    @Test
    public void thePagesPickerUploadsWhatThePlayerPicks() throws Exception {
        // Read permission is granted up front so the picker goes straight to picking without a
        // permission prompt.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        agent.setGameUserInfo(ActivityAgentTest.GAME_USER);
        agent.openWebView("page1", ActivityAgentTest.PAGE, "{}");
        assertTrue(device.waitFor(device::pageOpen, 3000));
        WebView page = device.page();
        device.pageCalls(page, "openImagePicker", "{\"showMediaType\":1,\"maxNum\":2}", "cb_1");
        device.pickFiles("image", 2);
        // Progress events may arrive first, so the test waits until the pushed data mentions
        // Finish.
        assertTrue(device.waitFor(() -> GameDevice.pageGot(page).get("data").getAsString().contains("Finish"), 10000));
        JsonObject result = JsonParser.parseString(GameDevice.pageGot(page).get("data").getAsString()).getAsJsonObject();
        assertEquals("uploadImagesFinish", result.get("type").getAsString());
        // Two images picked with a limit of two means two uploaded entries.
        assertEquals(2, result.getAsJsonArray("data").size());

        device.pageCalls(page, "openImagePicker", "{\"showMediaType\":1}", "cb_2");
        device.pickFiles("image", 0);
        // Picking nothing reports a cancel event at once, with no upload and no wait.
        assertEquals("{\"type\":\"cancelUploadingFiles\"}", GameDevice.pageGot(page).get("data").getAsString());
    }
}
