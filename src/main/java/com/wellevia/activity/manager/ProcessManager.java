/*
 * Reads the screen size from the stored context's display metrics and converts dp to pixels,
 * rounding to the nearest pixel.
 */
package com.wellevia.activity.manager;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels and dp conversion.
 */
public class ProcessManager {

    private static final ProcessManager INSTANCE = new ProcessManager();

    private Context context;

    public static ProcessManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public int getScreenWidth() {
        // Before init the stored context is null, so both sizes read 0.
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    public int dp2px(Context context, float dp) {
        // A null argument falls back to the context from init. Example: 16 dp at density 2.75
        // gives 44 px.
        DisplayMetrics metrics = (context != null ? context : this.context).getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    public int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }
}
