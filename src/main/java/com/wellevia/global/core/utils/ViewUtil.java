/*
 * Sets the enabled and clickable state together, dims a disabled view to half opacity and restores
 * full opacity when it is enabled.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.view.View;

/**
 * Controls on the SDK's screens.
 */
public class ViewUtil {

    /** Enables a control, or disables it and shows it dimmed; a disabled control takes no tap. */
    public static void setViewEnabled(Context context, View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setClickable(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }
}
