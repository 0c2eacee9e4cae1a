package com.zenbevio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.engine.ActivityAgent;
import com.wellevia.activity.engine.OnActivitySDKCallback;
import com.wellevia.server.ActivityServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The activity SDK as a game engine drives it through ActivityAgent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox for all tests that share the server stand-in
@Config(qualifiers = "w360dp-h760dp")
public class ActivityAgentTest {

    static final String PAGE = "http://127.0.0.1:18080/activity/page/1";
    static final String INIT = "{\"appId\":\"" + ActivityServerStandIn.APP_ID + "\",\"appKey\":\"" + ActivityServerStandIn.APP_KEY
            + "\",\"webSecurityDomains\":[\"127.0.0.1\"],\"webViewConfig\":{\"x\":20,\"y\":40,\"width\":300,\"height\":400,\"barStyle\":1}}";

    /**
     * Game account and role data that fetchLoginData later hands to a page; every value is a
     * string.
     */
    static final String GAME_USER = "{\"appId\":\"10001\",\"uid\":\"u1\",\"token\":\"t1\",\"serviceId\":\"s1\",\"serviceName\":\"North\","
            + "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"roleVip\":\"0\",\"gender\":\"1\",\"occupation\":\"mage\","
            + "\"userCharge\":\"0\",\"offlineDuration\":\"0\",\"sect\":\"none\"}";

    private GameDevice device;
    private final ActivityAgent agent = ActivityAgent.getInstance();
    /**
     * Everything the listeners and callbacks report, in arrival order, for the asserts to read.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        device = new GameDevice();
        agent.setActivity(device.game);
        // The agent is given the game's activity before init, and init must succeed with code 0.
        assertEquals(0, agent.init(INIT));
        // Each closed page is recorded as close followed by its id.
        agent.setOnWebCloseListener(id -> heard.add("close " + id));
    }

    @After
    public void tearDown() throws Exception {
        ActivitySDK.getInstance().release();
        // A condition that never holds makes this a plain wait after the release.
        device.waitFor(() -> false, 300);
    }

    private WebView open(String url) throws Exception {
        assertEquals(0, agent.openWebView("page1", url, ""));
        // openWebView returns 0 when it accepts the page. The page appears later, so the test
        // waits up to 3 s for it.
        assertTrue(device.waitFor(() -> device.pageOpen(), 3000));
        return device.page();
    }

    private static int windowWidth(WebView page) {
        // The page's window belongs to the platform fragment tagged activity, and its layout width
        // is in pixels.
        android.app.Fragment dialog = ((android.app.Activity) page.getContext()).getFragmentManager().findFragmentByTag("activity");
        return ((com.wellevia.activity.dialog.ActivityDialog) dialog).getDialog().getWindow().getAttributes().width;
    }

    @Test
    public void initNeedsAConfig() {
        // An empty string is rejected with -1, while an empty JSON object is accepted.
        assertEquals(-1, agent.init(""));
        assertEquals(0, agent.init("{}"));
    }

    @Test
    public void openWebViewShowsThePageAtTheConfiguredSizeAndCloses() throws Exception {
        WebView page = open(PAGE);
        assertEquals(PAGE, org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        // Pages may not mix secure and insecure content.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        float density = page.getResources().getDisplayMetrics().density;
        // The configured 300 turned into pixels: at a density of 2 the window is 600 wide.
        assertEquals(Math.round(300 * density), windowWidth(page));
        assertEquals(0, agent.closeWebView("page1"));
        assertTrue(device.waitFor(() -> !device.pageOpen(), 2000));
        // The close listener fires exactly once, with the id that was given to openWebView.
        assertEquals(Arrays.asList("close page1"), heard);
    }

    @Test
    public void aPageOutsideTheSecurityDomainsIsNotShown() throws Exception {
        // The host is not in webSecurityDomains, so nothing opens and a toast tells the user; the
        // return code is not checked here.
        agent.openWebView("page1", "https://elsewhere.example/page", "");
        device.waitFor(() -> false, 1000);
        assertFalse(device.pageOpen());
        assertEquals("This page is not from a trusted site and was not opened.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOfflineCachePageGrowsWhenLoadedOrClosesAfterItsTimeout() throws Exception {
        com.wellevia.activity.utils.Logger.setDebug(true);
        // With offlinecache=1 the window starts 1 wide, so it stays out of sight until the page
        // finishes loading.
        WebView page = open(PAGE + "?offlinecache=1&timeout=1");
        assertEquals(1, Math.round(windowWidth(page) / page.getResources().getDisplayMetrics().density));
        org.robolectric.Shadows.shadowOf(page).getWebViewClient().onPageStarted(page, PAGE, null);
        // Driving the page's own WebViewClient by hand, first started and then finished, grows the
        // window to the configured 300.
        org.robolectric.Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, PAGE);
        assertEquals(300, Math.round(windowWidth(page) / page.getResources().getDisplayMetrics().density));
        agent.closeWebView("page1");
        assertTrue(device.waitFor(() -> !device.pageOpen(), 2000));

        page = open(PAGE + "?offlinecache=1&timeout=1");
        // Started but never finished: after the 1 s timeout from its URL, the page closes itself
        // within the 3 s allowed.
        org.robolectric.Shadows.shadowOf(page).getWebViewClient().onPageStarted(page, PAGE, null);
        assertTrue(device.waitFor(() -> !device.pageOpen(), 3000));

        // the timeout comes after the page's fragment has left the game's activity
        page = open(PAGE + "?offlinecache=1&timeout=1");
        org.robolectric.Shadows.shadowOf(page).getWebViewClient().onPageStarted(page, PAGE, null);
        android.app.FragmentManager fragments = device.game.getFragmentManager();
        // The dialog's fragment is removed before the 1 s timeout fires; the test passes if
        // nothing fails when that late timeout comes during the 1.5 s wait.
        fragments.beginTransaction().remove(fragments.findFragmentByTag("activity")).commitNow();
        device.waitFor(() -> false, 1500);
    }

    @Test
    public void aToastFromTheGamesThreadShows() throws Exception {
        // showToast is called from a thread that is not the main thread; the toast only shows once
        // the main looper has run.
        Thread engine = new Thread(() -> agent.showToast("level up"));
        engine.start();
        engine.join();
        device.waitFor(() -> false, 300);
        assertEquals("level up", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSurveyAnswerReachesTheEngine() throws Exception {
        // The fourth argument is extra data that the engine gets back together with the answer.
        agent.openSurvey("survey1", PAGE, "", "{\"id\":\"s-7\"}", (id, value) -> heard.add(id + " " + value));
        assertTrue(device.waitFor(() -> device.pageOpen(), 3000));
        device.pageCalls(device.page(), "surveyFinish", "{\"surveyId\":\"42\",\"answerId\":\"a9\"}", null);
        // The engine hears the survey id, then a JSON object whose id comes from the extra data
        // and whose value is the page's raw answer string.
        JsonObject result = JsonParser.parseString(heard.get(0).substring("survey1 ".length())).getAsJsonObject();
        assertEquals("s-7", result.get("id").getAsString());
        assertEquals("{\"surveyId\":\"42\",\"answerId\":\"a9\"}", result.get("value").getAsString());
    }

    @Test
    public void messagesAndActionsGoBothWays() throws Exception {
        agent.setOnJsActionListener((id, payload) -> heard.add(payload));
        WebView page = open(PAGE);
        // The event reaches the page as data with a callbackId; the page's answer to that id
        // reaches the callback given here.
        agent.sendEventToJs("page1", "{\"type\":\"coins\",\"data\":5}", (id, response) -> heard.add("answer " + response));
        device.waitFor(() -> false, 300);
        JsonObject got = GameDevice.pageGot(page);
        assertEquals("{\"type\":\"coins\",\"data\":5}", got.get("data").getAsString());
        device.pageAnswers(page, got.get("callbackId").getAsString(), "thanks");
        assertEquals("answer thanks", heard.get(0));

        // buyItem reaches the engine's action listener as JSON with an id and a value that holds
        // the handler name.
        device.pageCalls(page, "buyItem", "{\"item\":3}", "cb_1");
        JsonObject action = JsonParser.parseString(heard.get(1)).getAsJsonObject();
        assertEquals("buyItem", JsonParser.parseString(action.get("value").getAsString()).getAsJsonObject().get("handlerName").getAsString());
        // The engine answers with the action's id, and the SDK maps it back to the page's own
        // callback id cb_1.
        agent.responseToJs("page1", "{\"id\":\"" + action.get("id").getAsString() + "\",\"value\":\"bought\"}");
        device.waitFor(() -> false, 300);
        assertEquals("cb_1", GameDevice.pageGot(page).get("responseId").getAsString());
        assertEquals("bought", GameDevice.pageGot(page).get("responseData").getAsString());
    }

    @Test
    public void thePagesCloseReachesTheEngine() throws Exception {
        WebView page = open(PAGE);
        // A close asked for by the page goes through the same close listener as a close from the
        // engine.
        device.pageCalls(page, "close", null, null);
        assertTrue(device.waitFor(() -> !device.pageOpen(), 2000));
        assertEquals(Arrays.asList("close page1"), heard);
    }

    private JsonObject query(String call, String payload) throws Exception {
        OnActivitySDKCallback.OnActivityDataCallback callback = (id, value) -> heard.add(value);
        // Picks the agent call by name: list, detail, or anything else for data.
        int code = call.equals("list") ? agent.getActivityList(payload, callback)
                : call.equals("detail") ? agent.getActivityDetail(payload, callback) : agent.getActivityData(payload, callback);
        assertEquals(0, code);
        assertTrue(device.waitFor(() -> !heard.isEmpty(), 5000));
        // Each reply echoes the request's id q1 and carries the server's answer as a JSON string
        // in value.
        JsonObject reply = JsonParser.parseString(heard.remove(0)).getAsJsonObject();
        assertEquals("q1", reply.get("id").getAsString());
        return JsonParser.parseString(reply.get("value").getAsString()).getAsJsonObject();
    }

    @Test
    public void activityQueriesReturnTheServersData() throws Exception {
        // The list, and then the detail for activity 2, come from the activities the server holds.
        assertEquals("Daily sign-in", query("list", "{\"id\":\"q1\"}").getAsJsonArray("result").get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("Weekend event", query("detail", "{\"id\":\"q1\",\"value\":\"{\\\"activityId\\\":\\\"2\\\"}\"}")
                .getAsJsonObject("result").get("title").getAsString());
        // This POST of 12 points is what the following read of data/score returns, asked for with
        // encryption off.
        query("data", "{\"id\":\"q1\",\"value\":\"{\\\"url\\\":\\\"data/score\\\",\\\"method\\\":\\\"POST\\\",\\\"params\\\":{\\\"points\\\":\\\"12\\\"}}\"}");
        assertEquals("12", query("data", "{\"id\":\"q1\",\"value\":\"{\\\"url\\\":\\\"data/score\\\",\\\"encrypt\\\":false}\"}")
                .getAsJsonObject("result").get("points").getAsString());
    }

    @Test
    public void aSuppressedPageStaysHiddenUntilItExpires() throws Exception {
        // Activity 7 is added with a page that, once closed, stays suppressed for a while, as the
        // steps below show.
        device.server().activityServer().addActivity(7, "Flash", PAGE + "?kgDisable=1&n=7", 1500);
        ActivitySDK.OnShowActivityListByTypeListener listener = new ActivitySDK.OnShowActivityListByTypeListener() {
            @Override
            public void onSuccess() {
                heard.add("shown");
            }

            @Override
            public void onFail(int code, String msg) {
                heard.add("fail " + code);
            }
        };
        ActivitySDK.getInstance().showActivityListByTypes(device.game, Arrays.asList(7), listener);
        assertTrue(device.waitFor(() -> device.pageOpen(), 5000));
        agent.closeWebView("page1");
        assertTrue(device.waitFor(() -> !device.pageOpen(), 2000));
        ActivitySDK.getInstance().showActivityListByTypes(device.game, Arrays.asList(7), listener);
        device.waitFor(() -> false, 1000);
        // The suppressed request neither opens a page nor reports to the listener, as the count of
        // three below shows.
        assertFalse(device.pageOpen());
        device.waitFor(() -> false, 1000);
        ActivitySDK.getInstance().showActivityListByTypes(device.game, Arrays.asList(7), listener);
        // After another second the suppression has ended and the page shows again.
        assertTrue(device.waitFor(() -> device.pageOpen(), 5000));
        assertEquals(3, heard.size()); // shown, its close, shown again
        assertEquals("shown", heard.get(2));
    }

    private static JsonObject answer(WebView page, String callbackId) {
        JsonObject got = GameDevice.pageGot(page);
        // The page's last message must answer this callback id; its data is JSON with a code and,
        // on success, a result.
        assertEquals(callbackId, got.get("responseId").getAsString());
        return JsonParser.parseString(got.get("responseData").getAsString()).getAsJsonObject();
    }

    @Test
    public void aPagesUploadSendsThePickedPictureToItsServer() throws Exception {
        WebView page = open(PAGE);
        device.pageCalls(page, "uploadImg", "{\"url\":\"nowhere\",\"fileField\":\"file\"}", "cb_1");
        // A URL that is not absolute fails with code -2 without a picture ever being asked for.
        assertEquals(-2, answer(page, "cb_1").get("code").getAsInt());

        device.pageCalls(page, "uploadImg", "{\"url\":\"http://127.0.0.1:18080/activity/upload\",\"fileField\":\"file\","
                + "\"signKeyName\":\"10001\",\"appId\":\"10001\",\"params\":{\"kind\":\"avatar\"}}", "cb_2");
        // The page's upload opens a chooser, and the test taps Files and picks one image.
        device.click("Files", 1500);
        device.pickFiles("image", 1);
        assertTrue(device.waitFor(() -> GameDevice.pageGot(page).get("responseId").getAsString().equals("cb_2"), 10000));
        JsonObject reply = answer(page, "cb_2");
        assertEquals(0, reply.get("code").getAsInt());
        byte[] uploaded;
        try (InputStream in = new URL(reply.getAsJsonObject("result").get("url").getAsString()).openStream()) {
            uploaded = in.readAllBytes();
        }
        // The picture stored on the server, downloaded from the URL that the upload returned, is
        // 40 pixels wide.
        assertEquals(40, android.graphics.BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());

        // no key for the sign key's name: unsigned, with the page's fields
        device.pageCalls(page, "uploadImg", "{\"url\":\"http://127.0.0.1:18080/activity/upload\",\"fileField\":\"file\","
                + "\"signKeyName\":\"nobody\",\"params\":{\"kind\":\"banner\"}}", "cb_3");
        device.click("Files", 1500);
        device.pickFiles("image", 1);
        assertTrue(device.waitFor(() -> GameDevice.pageGot(page).get("responseId").getAsString().equals("cb_3"), 10000));
        assertEquals(0, answer(page, "cb_3").get("code").getAsInt());
        assertEquals("banner", device.server().activityServer().lastUploadFields().get("kind"));
    }

    @Test
    public void preDownloadedPagesLoadFromTheDevice() throws Exception {
        String kept = "http://127.0.0.1:18080/activity/page/9";
        // Two addresses are listed; only the second is checked, so whatever happens to the first
        // must not stop it from being saved.
        assertEquals(0, agent.preDownloadHtmlResource("{\"value\":[\"http://127.0.0.1:1/page/x\",\"" + kept + "\"]}"));
        // Saved under the files directory as offline, then the host, then the URL path.
        File file = new File(device.game.getFilesDir(), "offline/127.0.0.1/activity/page/9");
        assertTrue(device.waitFor(file::isFile, 5000));
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Activity 9"));
        // Opening the same URL later loads the saved file instead of the network address.
        assertEquals(Uri.fromFile(file).toString(), org.robolectric.Shadows.shadowOf(open(kept)).getLastLoadedUrl());
    }

    @Test
    public void thePluginsWebViewJoinsTheBridge() throws Exception {
        ActivitySDK.getInstance().bindUniWebViewToBridge(); // the game shows no WebView yet: nothing to bind
        // The game's user data is set before any page asks for it.
        agent.setGameUserInfo(GAME_USER);
        WebView plugin = new WebView(device.game);
        plugin.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                heard.add("plug-in heard " + url);
            }
        });
        // The plug-in WebView is added to the game's content and loaded before binding, because
        // binding needs a WebView already in place.
        device.game.addContentView(plugin, new ViewGroup.LayoutParams(-1, -1));
        plugin.loadUrl(PAGE);
        ActivitySDK.getInstance().bindUniWebViewToBridge();
        device.pageCalls(plugin, "fetchLoginData", null, "cb_1");
        // fetchLoginData answers the bound WebView with the role name taken from GAME_USER.
        assertEquals("Hero", answer(plugin, "cb_1").getAsJsonObject("result").get("roleName").getAsString());
        // The client in place on the WebView after binding still passes page events on to the
        // plug-in's own client, which hears exactly one.
        org.robolectric.Shadows.shadowOf(plugin).getWebViewClient().onPageFinished(plugin, PAGE);
        assertEquals(Arrays.asList("plug-in heard " + PAGE), heard);
    }
}
