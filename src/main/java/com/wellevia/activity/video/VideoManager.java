package com.wellevia.activity.video;

import android.view.ViewGroup;

import com.wellevia.activity.models.PlayerConfig;
import com.wellevia.activity.models.PlayerControl;

/**
 * The page's video players. Placeholder until issue 12 gives it the player: it makes an id and
 * shows nothing.
 */
public class VideoManager {

    private static final VideoManager INSTANCE = new VideoManager();

    public static VideoManager getInstance() {
        return INSTANCE;
    }

    public String createPlayer(ViewGroup parent, PlayerConfig config) {
        return String.valueOf(System.currentTimeMillis());
    }

    public void controlPlayer(PlayerControl control) {
    }

    public void pause() {
    }
}
