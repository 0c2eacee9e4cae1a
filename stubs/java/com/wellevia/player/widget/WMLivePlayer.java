// Stand-in for the maker's live player (a renderer, not served and not rebuilt): a plain view that
// keeps the stream URL (shown as its content description) and reports to its listener, if one is
// set, what a player would, without decoding anything.
package com.wellevia.player.widget;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import com.wellevia.player.common.PlayerListener;

import java.util.Arrays;

public class WMLivePlayer extends FrameLayout {

    private PlayerListener listener;
    private String url;
    private boolean paused;

    public WMLivePlayer(Context context) {
        super(context);
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the stream; a URL that is not http(s), rtmp or a file is an error. What it plays is
     * kept, and shown as its content description, whether or not a listener is set.
     */
    public void startPlay(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (!Arrays.asList("http", "https", "rtmp", "file").contains(scheme)) {
            if (listener != null) {
                listener.onError("can't open " + url);
            }
            return;
        }
        this.url = url;
        paused = false;
        setContentDescription(url);
        if (listener != null) {
            listener.onLoading();
            listener.onStart();
        }
    }

    public void pause(boolean keepBuffering) {
        if (url != null && !paused) {
            paused = true;
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    public void resume() {
        if (url != null && paused) {
            paused = false;
            if (listener != null) {
                listener.onResume();
            }
        }
    }

    public void stopPlay() {
        if (url != null) {
            url = null;
            setContentDescription(null);
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    public void release() {
        url = null;
        setContentDescription(null);
        listener = null;
    }
}
