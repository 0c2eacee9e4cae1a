/*
 * Declares the calls a JavaScript bridge makes on the native live player. It can create a player
 * from a config, apply view settings, send play controls and check playback support, and each call
 * answers through a JsCallback.
 */
package com.wellevia.activity.video.live;

import android.content.Context;

import com.wellevia.activity.models.JsActionModel;
import com.wellevia.activity.models.PlayerConfig;
import com.wellevia.activity.models.PlayerControl;
import com.wellevia.jsbridge.JsCallback;

public interface LiveBridge {

    void createPlayer(Context context, PlayerConfig playerConfig, final JsCallback callback);

    void applySettings(JsActionModel settings, JsCallback callback);

    void controlPlayer(final PlayerControl control, final JsCallback callback);

    /**
     * 检查是否能播放
     */
    void checkCanPlay(final JsCallback callback);
}
