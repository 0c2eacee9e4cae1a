/*
 * Keeps the page's on-demand players in a process-wide singleton, keyed by an id handed back to
 * the page. createPlayer adds a player to the given parent at a dp frame, remembers its url so a
 * later play can restart it, and wires its events to LivePlayerManager's listener under the same
 * id. controlPlayer looks the id up and acts on it, and pause releases and forgets every player.
 * The maps are plain HashMaps and the calls touch views, so all calls belong on the UI thread.
 */
package com.wellevia.activity.video;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellevia.activity.manager.ProcessManager;
import com.wellevia.activity.models.PlayerConfig;
import com.wellevia.activity.models.PlayerControl;
import com.wellevia.activity.video.live.LivePlayerManager;
import com.wellevia.player.widget.WMVodPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The page's video players, placed in the page's dialog at the frame (dp) the page gives; their
 * events reach the page as onVideoPlayerEvent, as the live player's do.
 */
public class VideoManager {

    private static final VideoManager INSTANCE = new VideoManager();

    /**
     * Players and their urls share keys; both are filled together in createPlayer and cleared
     * together in pause.
     */
    private final Map<String, WMVodPlayer> players = new HashMap<>();
    private final Map<String, String> urls = new HashMap<>();

    public static VideoManager getInstance() {
        return INSTANCE;
    }

    public String createPlayer(ViewGroup parent, PlayerConfig config) {
        // The id is the creation time in milliseconds, as decimal text.
        String playerId = String.valueOf(System.currentTimeMillis());
        WMVodPlayer player = new WMVodPlayer(parent.getContext());
        // A listener of the live manager bound to this id, so on-demand player events reach the
        // page the same way as live ones.
        player.setPlayerListener(LivePlayerManager.getInstance().new PlayerEventListener(playerId));
        parent.addView(player, frame(parent, config));
        players.put(playerId, player);
        urls.put(playerId, config.url);
        // Without autoPlay, the player waits for a play control.
        if (config.autoPlay) {
            player.startPlay(config.url);
        }
        return playerId;
    }

    public void controlPlayer(PlayerControl control) {
        // Unknown ids, including ones cleared by pause, are ignored.
        WMVodPlayer player = players.get(control.playerId);
        if (player == null) {
            return;
        }
        if (TextUtils.equals(control.action, "play")) {
            // Play always starts from the stored url; unrecognised actions match no branch and do
            // nothing.
            player.startPlay(urls.get(control.playerId));
        } else if (TextUtils.equals(control.action, "pause")) {
            player.pause(true);
        } else if (TextUtils.equals(control.action, "resume")) {
            player.resume();
        } else if (TextUtils.equals(control.action, "stop")) {
            player.stopPlay();
        } else if (TextUtils.equals(control.action, "position")) {
            // A fresh config carries the new position into frame, which reads width, height, left
            // and top from it; whatever setPosition leaves unset keeps PlayerConfig's defaults.
            PlayerConfig config = new PlayerConfig();
            config.setPosition(control.position);
            player.setLayoutParams(frame((ViewGroup) player.getParent(), config));
        }
    }

    /** The page has gone: its players stop. */
    public void pause() {
        for (WMVodPlayer player : players.values()) {
            // Each player is stopped and then released; the views stay in their parent, and only
            // the players and the id maps are dropped.
            player.stopPlay();
            player.release();
        }
        players.clear();
        urls.clear();
    }

    private static FrameLayout.LayoutParams frame(ViewGroup parent, PlayerConfig config) {
        // All four values are dp and go through ProcessManager.dip2px. Left and top become
        // margins, so the parent has to place children by margins from its top-left, as a
        // FrameLayout does.
        ProcessManager dp = ProcessManager.getInstance();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp.dip2px(parent.getContext(), config.width),
                dp.dip2px(parent.getContext(), config.height));
        params.leftMargin = dp.dip2px(parent.getContext(), config.left);
        params.topMargin = dp.dip2px(parent.getContext(), config.top);
        return params;
    }
}
