/*
 * Robolectric tests that open the engine's live show overlay and ordinary pages through
 * ActivityAgent, then drive their video players from the page side and read back what the page was
 * sent. Each test builds a new GameDevice, binds its game activity to the shared agent and
 * initialises it with ActivityAgentTest.INIT. The SDK is released after every test so the next one
 * starts with nothing open. Views are looked up again by class on every check rather than kept,
 * because hiding, showing and closing take effect later and are observed through polling waits.
 */
package com.zenbevio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.engine.ActivityAgent;
import com.wellevia.activity.video.live.LiveShowView;
import com.wellevia.player.widget.WMLivePlayer;
import com.wellevia.player.widget.WMVodPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The live show and the page's players, as the engine and the page drive them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox for all tests that share the server stand-in
@Config(qualifiers = "w360dp-h760dp")
public class LiveTest {

    /**
     * The first test checks that the live show's WebView loads exactly this URL.
     */
    static final String LIVE = "http://127.0.0.1:18080/activity/page/live";

    private GameDevice device;
    /**
     * getInstance hands back the same agent to every test in the class, so setUp has to rebind it
     * to each new device.
     */
    private final ActivityAgent agent = ActivityAgent.getInstance();

    @Before
    public void setUp() throws Exception {
        device = new GameDevice();
        // The activity is set before init every time because the agent outlives the device of the
        // previous test.
        agent.setActivity(device.game);
        agent.init(ActivityAgentTest.INIT);
    }

    @After
    public void tearDown() throws Exception {
        // The wait's condition never holds, so it simply lets pending work run for 300 ms before
        // the next test starts.
        ActivitySDK.getInstance().release();
        device.waitFor(() -> false, 300);
    }

    /**
     * Returns null once the live show has been closed, which is what the closing check polls for.
     */
    private LiveShowView live() {
        return GameDevice.find(device.game.getWindow().getDecorView(), LiveShowView.class);
    }

    /** What the page got last: its answer's result, or the message's data. */
    private static JsonObject got(WebView page) {
        JsonObject message = GameDevice.pageGot(page);
        // In these tests, answers to calls that passed a callback id carry their JSON under
        // responseData, while events pushed without one carry it under data; either way the value
        // is JSON text, so it is parsed a second time.
        String text = message.has("responseData") ? message.get("responseData").getAsString() : message.get("data").getAsString();
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void theLiveShowOpensAtItsShareAndHidesShowsAndCloses() throws Exception {
        // A share of 50 makes the view half the screen wide, for example 1080 pixels gives 540,
        // checked within one pixel to allow for rounding.
        agent.openLiveShowView("live1", LIVE, 50);
        assertTrue(device.waitFor(() -> live() != null, 3000));
        WebView page = GameDevice.find(live(), WebView.class);
        assertEquals(LIVE, shadowOf(page).getLastLoadedUrl());
        // The page must refuse to load plain resources inside a secure page.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        int screen = device.game.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screen / 2, live().getLayoutParams().width, 1);
        // A view built directly and sized through OnUpdateInfo gets the same half width, so the
        // sizing rule does not depend on the agent's open path.
        LiveShowView made = new LiveShowView(device.game);
        made.OnUpdateInfo("", 50);
        assertEquals(screen / 2, made.getLayoutParams().width, 1);
        agent.hiddenLiveShowView("live1");
        assertTrue(device.waitFor(() -> live().getVisibility() == View.GONE, 2000));
        agent.showLiveShowView("live1");
        assertTrue(device.waitFor(() -> live().getVisibility() == View.VISIBLE, 2000));
        // Closing removes the view from the hierarchy rather than only hiding it.
        agent.closeLiveShowView("live1");
        assertTrue(device.waitFor(() -> live() == null, 2000));
    }

    @Test
    public void theLivePagesPlayerPlaysPausesAndStops() throws Exception {
        agent.openLiveShowView("live1", LIVE, 50);
        assertTrue(device.waitFor(() -> live() != null, 3000));
        WebView page = GameDevice.find(live(), WebView.class);
        device.pageCalls(page, "checkCanPlay", null, "cb_1");
        assertTrue(got(page).getAsJsonObject("result").get("canPlay").getAsBoolean());
        // autoPlay and the size go in with the URL; the returned playerId is what later
        // controlPlayer calls must name.
        device.pageCalls(page, "createPlayer", "{\"url\":\"rtmp://127.0.0.1/live/1\",\"autoPlay\":true,\"width\":160,\"height\":90}", "cb_2");
        String playerId = got(page).getAsJsonObject("result").get("playerId").getAsString();
        WMLivePlayer first = GameDevice.find(live(), WMLivePlayer.class);
        assertNotNull(first);
        // No callback id here, so the outcome comes back as an event under data rather than as a
        // result.
        device.pageCalls(page, "controlPlayer", "{\"playerId\":\"" + playerId + "\",\"action\":\"pause\"}", null);
        assertEquals("paused", got(page).getAsJsonObject("data").get("event").getAsString());
        device.pageCalls(page, "controlPlayer", "{\"playerId\":\"" + playerId + "\",\"action\":\"play\"}", null);
        assertEquals("play", got(page).getAsJsonObject("data").get("event").getAsString());
        // A second player with an unplayable URL reports an error, yet the first player is already
        // detached and has lost its description, so creating a player replaces the previous one
        // even when the new one fails.
        device.pageCalls(page, "createPlayer", "{\"url\":\"nowhere\",\"autoPlay\":true}", null);
        assertEquals("error", got(page).getAsJsonObject("data").get("event").getAsString());
        assertNull(first.getParent());
        assertNull(first.getContentDescription());
    }

    @Test
    public void aPagesVideoPlays() throws Exception {
        agent.openWebView("page1", ActivityAgentTest.PAGE, "{}");
        assertTrue(device.waitFor(device::pageOpen, 3000));
        WebView page = device.page();
        device.pageCalls(page, "playVideoView", "{\"url\":\"http://127.0.0.1:18080/cos/v.mp4\",\"width\":200,\"height\":120}", "cb_1");
        String playerId = got(page).getAsJsonObject("result").get("playerId").getAsString();
        // The video player is added somewhere under the page's root view, not inside the WebView
        // itself.
        assertNotNull(GameDevice.find(page.getRootView(), WMVodPlayer.class));
        device.pageCalls(page, "playVideo", "{\"playerId\":\"" + playerId + "\",\"action\":\"play\"}", null);
        assertEquals("play", got(page).getAsJsonObject("data").get("event").getAsString());
        // Stopping is reported to the page as a paused event.
        device.pageCalls(page, "playVideo", "{\"playerId\":\"" + playerId + "\",\"action\":\"stop\"}", null);
        assertEquals("paused", got(page).getAsJsonObject("data").get("event").getAsString());
    }

    @Test
    public void aFullScreenVideoReplacesTheShownOneAndCloses() {
        ActivitySDK sdk = ActivitySDK.getInstance();
        android.view.ViewGroup content = device.game.findViewById(android.R.id.content);
        sdk.openFullScreenVideoPlayer(device.game, "http://127.0.0.1:18080/cos/clips/a.mp4");
        // Opening a second clip while one is shown leaves exactly one WMVodPlayer in the content
        // view, the last child, described by the newer URL.
        sdk.openFullScreenVideoPlayer(device.game, "http://127.0.0.1:18080/cos/clips/b.mp4");
        View player = content.getChildAt(content.getChildCount() - 1);
        assertTrue(player instanceof WMVodPlayer);
        assertEquals(1, java.util.stream.IntStream.range(0, content.getChildCount())
                .filter(i -> content.getChildAt(i) instanceof WMVodPlayer).count());
        assertEquals("http://127.0.0.1:18080/cos/clips/b.mp4", player.getContentDescription());
        sdk.closeFullScreenVideoPlayer();
        assertNull(GameDevice.find(content, WMVodPlayer.class));
        // A second close with nothing open must not throw.
        sdk.closeFullScreenVideoPlayer();
    }
}
