/*
 * Owns the single native live player shown over the activity. createPlayer releases any previous
 * player, takes a new id from the current time, builds a WMLivePlayer, places it through
 * LiveViewManager and can start it at once. Later calls from the bridge must quote that id or they
 * are ignored. The player is held only through a weak reference, so every method fetches it again
 * and does nothing once it is gone. A PlayerEventListener tied to each player's id turns player
 * callbacks into onVideoPlayerEvent JSON sent to JavaScript through ActivitySDK.
 */
package com.wellevia.activity.video.live;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.manager.ProcessManager;
import com.wellevia.activity.models.PlayerConfig;
import com.wellevia.activity.models.PlayerControl;
import com.wellevia.activity.utils.Logger;
import com.wellevia.player.common.PlayerListener;
import com.wellevia.player.widget.WMLivePlayer;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayerManager {

    /**
     * The holder class delays building the instance until getInstance is first called, and JVM
     * class initialization makes that happen once.
     */
    private static class SingletonHolder {
        static LivePlayerManager INSTANCE = new LivePlayerManager();
    }

    /**
     * Weak, so the manager never keeps the view alive by itself; while the view is attached, its
     * parent holds it.
     */
    private WeakReference<WMLivePlayer> playerRef;
    private PlayerConfig config;
    /**
     * Set true only when enterFullScreen found a live player; startPlayer reads it so it does not
     * put the placeholder background back behind a full-screen video.
     */
    private boolean isFullScreen = false;
    public static LivePlayerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private LivePlayerManager() {
    }

    public String createPlayer(Context context,PlayerConfig playerConfig) {
        // 只保留一个播放器：先停止并移除上一个
        release();
        config  =playerConfig;
        // The current time in milliseconds, as text, replaces the previous id, so controls aimed
        // at the released player no longer match.
        playerId = String.valueOf(System.currentTimeMillis());

        // Only playerType 0 builds a player. For any other type the id is still stored and
        // returned, but playerRef is null after release, so every later control does nothing.
        if (playerConfig.playerType == 0) {

            //使用WMPlayer
            WMLivePlayer wmPlayer = new WMLivePlayer(context);
            playerRef = new WeakReference<WMLivePlayer>(wmPlayer);
            // The listener captures this id, so its events keep naming this player even after a
            // newer one replaces it.
            wmPlayer.setPlayerListener(new PlayerEventListener(playerId));
            layoutPlayer(context, wmPlayer, playerConfig);
            if (playerConfig.autoPlay) {
                wmPlayer.startPlay(playerConfig.url);
            }
            // The placeholder drawable is looked up by name at runtime, and getIdentifier returns
            // 0 when no drawable has that name.
            if (context != null && wmPlayer.getBackground() == null) {
                int resourceId = context.getResources().getIdentifier("wp_act_live_bg", "drawable", context.getPackageName());
                Logger.debug("createVideoPlayer setBackgroundResource resourceId =" + resourceId);
                wmPlayer.setBackgroundResource(resourceId);
            }
        }
        return playerId;
    }

    /**
     * Places a view only if it has no parent, so a second call for an attached view changes
     * nothing. Config sizes and offsets are converted with ProcessManager.dip2px, and layer is
     * passed through to LiveViewManager.
     */
    private void layoutPlayer(Context context, View parentView,PlayerConfig playerConfig) {
        if (parentView.getParent() == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ProcessManager.getInstance().dip2px(context, playerConfig.width), ProcessManager.getInstance().dip2px(context, playerConfig.height));
            layoutParams.leftMargin = ProcessManager.getInstance().dip2px(context, playerConfig.left);
            layoutParams.topMargin = ProcessManager.getInstance().dip2px(context, playerConfig.top);
            parentView.setLayoutParams(layoutParams);
            LiveViewManager.addPlayerView(parentView, playerConfig.layer);
        }
    }

    /**
     * Empty until the first createPlayer; until then only a control whose playerId is also empty
     * passes the id checks.
     */
    private String playerId = "";
    public void handleControl(PlayerControl control) {
        // Controls for any other id, including a released player's, stop here; the action methods
        // repeat the check because they are public.
        if (!TextUtils.equals(playerId,control.playerId)) {
            return;
        }
        if(control != null){
            if (TextUtils.equals(control.action,"play")) {
                startPlayer(control.playerId);
            } else if (TextUtils.equals(control.action,"pause")) {
                pausePlayer(control.playerId);
            } else if (TextUtils.equals(control.action,"stop")) {
                stopPlayer(control.playerId);
            } else if (TextUtils.equals(control.action,"position")) {
                // position carries new geometry for the view; actions other than these four are
                // ignored.
                updateLayout(control.playerId,control.position);
            }
        }
    }
    public void startPlayer(String playerIdParam) {
        if (!TextUtils.equals(playerId,playerIdParam)) {
            return;
        }
        WMLivePlayer wmLivePlayer = null;
        if (playerRef != null) {
            wmLivePlayer = playerRef.get();
        }
        // Playback always restarts from config.url, the url given at creation.
        if (wmLivePlayer != null && config != null) {
            wmLivePlayer.startPlay(config.url);
        }
        Context context = LiveViewManager.getContext();
        Logger.debug("startPlay context =" + context + ", view = " + wmLivePlayer);
        if (context != null && wmLivePlayer != null && wmLivePlayer.getBackground() == null) {
            int resourceId = context.getResources().getIdentifier("wp_act_live_bg", "drawable", context.getPackageName());
            Logger.debug("startPlay setBackgroundResource resourceId =" + resourceId);
            // In full screen the background stays cleared so only the video shows.
            if (!isFullScreen) {
                wmLivePlayer.setBackgroundResource(resourceId);
            }
        }
    }

    /**
     * Passes the flag straight to the player, with no id check, so it acts on whatever player is
     * current.
     */
    public void setPaused(boolean paused){
        WMLivePlayer wmPlayer = null;
        if (playerRef != null) {
            wmPlayer = playerRef.get();
        }
        if(wmPlayer != null){
            wmPlayer.pause(paused);
        }
    }

    public void enterFullScreen() {
        WMLivePlayer wmPlayer = null;
        if (playerRef != null) {
            wmPlayer = playerRef.get();
        }
        Logger.debug("fullScreen");
        if (wmPlayer != null) {
            // Clearing the background marks full screen here; exitFullScreen restores the
            // background only when it finds it null.
            wmPlayer.setBackground(null);
            isFullScreen = true;
        }
    }

    public void exitFullScreen() {
        WMLivePlayer wmPlayer = null;
        if (playerRef != null) {
            wmPlayer = playerRef.get();
        }
        Context context = LiveViewManager.getContext();
        // The background is restored only when it is currently null, and isFullScreen is cleared
        // only in that case.
        if (context != null && wmPlayer != null && wmPlayer.getBackground() == null) {
            int resourceId = context.getResources().getIdentifier("wp_act_live_bg", "drawable", context.getPackageName());
            Logger.debug("cancelFullScreen setBackgroundResource resourceId =" + resourceId);
            wmPlayer.setBackgroundResource(resourceId);
            isFullScreen = false;
        }
    }

    public void stopPlayer(String playerIdParam) {
        if (!TextUtils.equals(playerId,playerIdParam)) {
            return;
        }
        WMLivePlayer wmPlayer = null;
        if (playerRef != null) {
            wmPlayer = playerRef.get();
        }
        if (wmPlayer != null) {
            wmPlayer.stopPlay();
        }
    }

    public void pausePlayer(String playerIdParam) {
        if (!TextUtils.equals(playerId,playerIdParam)) {
            return;
        }
        WMLivePlayer wmPlayer = null;
        if (playerRef != null) {
            wmPlayer = playerRef.get();
        }
        Logger.debug("pausePlayer");
        if (wmPlayer != null) {
            wmPlayer.pause(false);
        }
    }
    /**
     * Like setPaused, resume has no id check and acts on the current player.
     */
    public void resumePlayer() {
        WMLivePlayer wmPlayer = null;
        if (playerRef != null) {
            wmPlayer = playerRef.get();
        }
        if (wmPlayer != null) {
            wmPlayer.resume();
        }

    }

    /**
     * The view is stopped and removed from its parent before the player is released. The reference
     * is then dropped, so later calls find no player.
     */
    public void release() {
        stopAndDetach();
        WMLivePlayer wmPlayer = null;
        if (playerRef != null) {
            wmPlayer = playerRef.get();
        }
        if (wmPlayer != null) {
            wmPlayer.release();
        }
        if (playerRef != null) {
            playerRef.clear();
            playerRef = null;
        }

    }

    private void stopAndDetach() {
        WMLivePlayer wmPlayer = null;
        if (playerRef != null) {
            wmPlayer = playerRef.get();
        }
        if (wmPlayer != null) {
            wmPlayer.stopPlay();
            // Detaching drops the parent's hold on the view, after which the weak reference alone
            // will not keep it alive.
            ViewGroup vg = (ViewGroup) wmPlayer.getParent();
            if (vg != null) {
                vg.removeView(wmPlayer);
            }
        }
    }

    /**
     * Lets config take the new position first, then rebuilds LayoutParams from its width, height,
     * left and top. The view is only resized and moved, never re-added.
     */
    private void updateLayout(String playerIdParam, float[] position) {
        if (!TextUtils.equals(playerId,playerIdParam)) {
            return;
        }
        Context context = LiveViewManager.getContext();
        if (context == null) {
            return;
        }
        WMLivePlayer wmPlayer = null;
        if (playerRef != null) {
            wmPlayer = playerRef.get();
        }
        // With a null context, a player that is gone or no config, the new position is not stored
        // either.
        if (wmPlayer == null || config == null) return;
        config.setPosition(position);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ProcessManager.getInstance().dip2px(context, config.width), ProcessManager.getInstance().dip2px(context, config.height));
        layoutParams.leftMargin = ProcessManager.getInstance().dip2px(context, config.left);
        layoutParams.topMargin = ProcessManager.getInstance().dip2px(context, config.top);
        wmPlayer.setLayoutParams(layoutParams);
    }

    /**
     * These names are the event strings JavaScript receives. Several player callbacks share one:
     * onStart and onResume both report play, and onStop reports paused.
     */
    public enum PlayerEvent{
        PLAY("play"),
        WAITING("waiting"),
        PAUSED("paused"),
        ENDED("ended"),
        ERROR("error");

        String eventName;

        PlayerEvent(String eventName) {
            this.eventName = eventName;
        }
    }
    /**
     * Builds, for example,
     * {"type":"onVideoPlayerEvent","data":{"playerId":"…","event":"ended","description":""}}. If a
     * put fails it returns an empty string, and callers still send that.
     */
    private String buildEventJson(String event, String playerId, String description) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type","onVideoPlayerEvent");
            JSONObject data = new JSONObject();
            data.put("playerId",playerId);
            data.put("event",event);
            data.put("description",description);
            jo.put("data",data);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * An inner class, so it can reach buildEventJson. Its playerId is fixed when it is built and
     * is never read from the manager.
     */
    public class PlayerEventListener implements PlayerListener {
        String playerId = "";

        public PlayerEventListener(String playerId) {
            this.playerId = playerId;
        }

        @Override
        public void onComplete() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.ENDED.eventName,this.playerId,""));
        }
        @Override
        public void onResume() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.PLAY.eventName,this.playerId,""));
        }

        @Override
        public void onPause() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.PAUSED.eventName,this.playerId,""));
        }

        @Override
        public void onStop() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.PAUSED.eventName,this.playerId,""));
        }

        @Override
        public void onStart() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.PLAY.eventName,this.playerId,""));

        }

        @Override
        public void onLoading() {
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.WAITING.eventName,this.playerId,""));

        }

        @Override
        public void onError(String msg) {
            // Only errors carry a description, which is the player's message.
            ActivitySDK.getInstance().nativeToJs(buildEventJson(PlayerEvent.ERROR.eventName,this.playerId,msg));
        }
    }
}
