/*
 * Routes a page action name to a handler method and parses the action's JSON into the model that
 * method takes. Image, video, picker and login actions go to abstract methods that a subclass
 * implements. Live-player actions go to the LiveBridge held by ImageJsHandler. create always
 * builds an ImageJsHandler and live() casts to it, so live actions work only on that subclass.
 */
package com.wellevia.activity.image;

import android.content.Context;
import android.content.Intent;

import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.models.JsActionModel;
import com.wellevia.activity.models.JsImageRequest;
import com.wellevia.activity.models.PlayerConfig;
import com.wellevia.activity.models.PlayerControl;
import com.wellevia.activity.moment.jsaction.bean.ImagePickerBean;
import com.wellevia.activity.utils.JsonUtils;
import com.wellevia.activity.video.live.LiveBridge;
import com.wellevia.jsbridge.JsCallback;

/**
 * The page calls the SDK handles: each action name with the JSON it takes.
 */
public abstract class BaseJsHandler {

    /** The handlers for a page in this dialog (null for a host WebView). */
    public static BaseJsHandler create(ActivityDialog dialog) {
        // Always an ImageJsHandler, whatever the dialog; the dialog is handed to it.
        return new ImageJsHandler(dialog);
    }

    /** False when the action is not one of these. */
    public boolean handle(Context context, String action, String data, JsCallback callback) {
        // A missing payload becomes an empty JSON object, so fromJson is always given JSON text
        // and never null.
        String json = data == null ? "{}" : data;
        // Switching on a null String throws NullPointerException, so the caller must pass a name.
        // An unknown name returns false, so the caller can pass the call on.
        switch (action) {
            case "chooseImg":
                chooseImage(context, JsonUtils.fromJson(json, JsImageRequest.class), callback);
                return true;
            case "uploadImg":
                uploadImage(context, JsonUtils.fromJson(json, JsImageRequest.class), callback);
                return true;
            case "playVideoView":
                playVideoView(JsonUtils.fromJson(json, PlayerConfig.class), callback);
                return true;
            case "playVideo":
                playVideo(JsonUtils.fromJson(json, PlayerControl.class), callback);
                return true;
            case "openImagePicker":
                openImagePicker(JsonUtils.fromJson(json, ImagePickerBean.class), callback);
                return true;
            // checkVideoPlayable and fetchLoginData take no payload; any data sent with them is
            // ignored.
            case "checkVideoPlayable":
                checkVideoPlayable(callback);
                return true;
            case "fetchLoginData":
                fetchLoginData(callback);
                return true;
            case "createPlayer":
                // Live-player actions go through live() instead of abstract methods; only
                // createPlayer needs the context.
                live().createPlayer(context, JsonUtils.fromJson(json, PlayerConfig.class), callback);
                return true;
            case "controlPlayer":
                live().controlPlayer(JsonUtils.fromJson(json, PlayerControl.class), callback);
                return true;
            case "applySettings":
                live().applySettings(JsonUtils.fromJson(json, JsActionModel.class), callback);
                return true;
            case "checkCanPlay":
                live().checkCanPlay(callback);
                return true;
            default:
                return false;
        }
    }

    /** The live player the handlers hold for the live page. */
    private LiveBridge live() {
        // Works only when this object is an ImageJsHandler; any other subclass throws
        // ClassCastException here.
        return ((ImageJsHandler) this).liveVideoPlayer;
    }

    /**
     * Called from WebViewBridgeManager.onActivityResult, so results from activities the handler
     * started reach it.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent intent);

    public abstract void chooseImage(Context context, JsImageRequest imageRequest, JsCallback callback);

    public abstract void uploadImage(Context context, JsImageRequest imageRequest, JsCallback callback);

    public abstract void handleModelRequest(JsActionModel jsAction, JsCallback callback);

    public abstract void release();

    public abstract void playVideoView(PlayerConfig playerConfig, JsCallback callback);

    public abstract void playVideo(PlayerControl playerControl, JsCallback callback);

    public abstract void openImagePicker(ImagePickerBean picker, JsCallback callback);

    public abstract void checkVideoPlayable(JsCallback callback);

    public abstract void onPause();

    public abstract void fetchLoginData(JsCallback callback);
}
