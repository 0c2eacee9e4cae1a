/*
 * Implements the bridge by forwarding each JavaScript request to LivePlayerManager and
 * LiveViewManager, then answering with a JSON string. Replies share the shape
 * {"code":0,"message":...,"result":{...}} and go to the callback on the main thread through
 * postResult, whichever thread made the call. applySettings is the exception: it answers "{}"
 * directly on the calling thread.
 */
package com.wellevia.activity.video.live;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.wellevia.activity.models.JsActionModel;
import com.wellevia.activity.models.PlayerConfig;
import com.wellevia.activity.models.PlayerControl;
import com.wellevia.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveBridgeImpl implements LiveBridge {

    /**
     * Bound to the main looper, so every result posted through it runs on the UI thread whichever
     * thread invoked the bridge.
     */
    private Handler mainHandler;
    public LiveBridgeImpl() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Always queues a runnable; a null callback is checked only when it runs, so nothing is
     * delivered in that case.
     */
    private void postResult(final JsCallback callback, final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCallBack(result);
                }
            }
        });
    }


    @Override
    public void createPlayer(Context context,final PlayerConfig playerConfig, final JsCallback callback) {
        // With no config no player is created and the callback is never invoked, so the JavaScript
        // side gets no reply.
        if (playerConfig == null) return;
        // The returned id is what later controls must carry, because LivePlayerManager ignores
        // controls with any other id.
        String playerId = LivePlayerManager.getInstance().createPlayer(context, playerConfig);
        JSONObject jo = new JSONObject();
        try {
            JSONObject ids = new JSONObject();
            ids.put("playerId",playerId);
            jo.put("code",0);
            jo.put("message", "成功");
            jo.put("result", ids);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        postResult(callback, jo.toString());
    }

    @Override
    public void applySettings(JsActionModel settings, JsCallback callback) {
        if (settings != null&&settings.visible  != null) {
            LiveViewManager.setVisible(settings.visible);
        }

        // Full screen takes priority: when fullScreen is 1 any size in the same settings is
        // ignored, and exiting full screen happens only when a positive size is given.
        if (settings != null&&settings.fullScreen == 1) {
            //全屏的操作
            LiveViewManager.setFullScreen();
            LivePlayerManager.getInstance().enterFullScreen();
        } else {
            if (settings != null&&settings.size > 0) {
                //退出全屏的操作
                LiveViewManager.updateSize(settings.size);
                LivePlayerManager.getInstance().exitFullScreen();
            }
        }
        if (settings != null&&settings.canDrag != null) {
            LiveViewManager.setCanDrag(settings.canDrag);
        }
        // Answered at once on the calling thread, not through postResult.
        if (callback != null) {
            callback.onCallBack("{}");
        }
    }

    @Override
    public void controlPlayer(final PlayerControl control, final JsCallback callback) {
        // A null control gets no reply at all.
        if (control != null) {
            LivePlayerManager.getInstance().handleControl(control);
            JSONObject jo = new JSONObject();
            try {
                JSONObject ids = new JSONObject();
                // Echoes the id the caller sent, even when it did not match the current player and
                // the control was ignored.
                ids.put("playerId",control.playerId);
                jo.put("code",0);
                jo.put("message", "成功");
                jo.put("result", ids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postResult(callback, jo.toString());
        }
    }

    @Override
    public void checkCanPlay(final JsCallback callback) {
        if (callback != null) {
            JSONObject jo = new JSONObject();
            try {
                JSONObject ids = new JSONObject();
                // Both checks must hold for canPlay to be true: API level 21 or higher, and the
                // WMLivePlayer class loadable at runtime.
                boolean canplay = android.os.Build.VERSION.SDK_INT >= 21;
                try {
                    Class.forName("com.wellevia.player.widget.WMLivePlayer");
                } catch (ClassNotFoundException e) {
                    canplay = false;
                }
                ids.put("canPlay",canplay);
                jo.put("code",0);
                jo.put("message", "成功");
                jo.put("result", ids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postResult(callback, jo.toString());
        }
    }


}
