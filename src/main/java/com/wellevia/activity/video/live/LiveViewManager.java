/*
 * Manages one live view at a time through static state. openLiveView inflates wp_act_live_show by
 * name, adds it to the activity's content view and remembers its LiveShowView; the later calls
 * show, hide, resize or close that same view. Every call except openLiveView does nothing while no
 * view is open. closeLiveView releases the live player, closes the page, detaches the layout and
 * clears the field, so the next open inflates afresh.
 */
package com.wellevia.activity.video.live;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellevia.activity.utils.ResourceUtils;

/**
 * The live show over the game's screen: a layer over the game holding the live page (LiveShowView),
 * and the players the page creates in it, under the page (layer 0) or over it.
 */
public class LiveViewManager {

    /**
     * A static reference kept until closeLiveView clears it, even across calls from other
     * activities.
     */
    private static LiveShowView liveView;

    public static void openLiveView(Activity activity, LiveInnerConfig config) {
        if (liveView == null) {
            // Looked up by name because the layout lives in the host app's resources; an unknown
            // name gives 0, and inflating 0 throws.
            int layout = activity.getResources().getIdentifier("wp_act_live_show", "layout", activity.getPackageName());
            View container = LayoutInflater.from(activity).inflate(layout, null);
            // The layout's container is added, not the LiveShowView itself; closeLiveView relies
            // on this by removing liveView's parent.
            liveView = container.findViewById(ResourceUtils.getId(activity, "wp_act_live_show"));
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        }
        liveView.setVisibility(View.VISIBLE);
        // Runs on every open, so reopening with a new config updates the existing view instead of
        // adding a second one.
        liveView.OnUpdateInfo(config.getLiveUrl(), config.getPlayerScreenPercent());
    }

    public static void showLiveView() {
        if (liveView != null) {
            liveView.setVisibility(View.VISIBLE);
            // Showing resumes the player, which hideLiveView may have paused.
            LivePlayerManager.getInstance().resumePlayer();
        }
    }

    /** Hidden; the player goes on playing only with keepAudio. */
    public static void hideLiveView(boolean keepAudio) {
        if (liveView != null) {
            liveView.setVisibility(View.GONE);
            if (!keepAudio) {
                LivePlayerManager.getInstance().setPaused(true);
            }
        }
    }

    public static void closeLiveView() {
        if (liveView != null) {
            // The player is released before the page closes and the views are removed.
            LivePlayerManager.getInstance().release();
            liveView.closeWeb();
            View container = (View) liveView.getParent();
            ((ViewGroup) container.getParent()).removeView(container);
            liveView = null;
        }
    }

    /**
     * Unlike showLiveView and hideLiveView, this only changes visibility and leaves the player as
     * it is.
     */
    public static void setVisible(Boolean visible) {
        if (liveView != null) {
            liveView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setFullScreen() {
        if (liveView != null) {
            liveView.onUpdateLayoutFullScreen();
        }
    }

    /** The page at percent of the screen (16:9). */
    public static void updateSize(int percent) {
        if (liveView != null) {
            liveView.OnUpdateInfo(null, percent);
        }
    }

    public static void setCanDrag(Boolean canDrag) {
        if (liveView != null) {
            liveView.setCanDrag(canDrag);
        }
    }

    public static void addPlayerView(View player, int layer) {
        if (liveView != null) {
            // Layer 0 puts the player first among liveView's children, under the page; any other
            // layer appends it on top.
            liveView.addView(player, layer == 0 ? 0 : liveView.getChildCount());
        }
    }

    public static Context getContext() {
        // Null while no view is open.
        return liveView == null ? null : liveView.getContext();
    }
}
