package com.wellevia.activity.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class CutoutUtils {

    /** Whether the activity lays its content out into the display cutout on the short edges. */
    public static boolean isCutoutModeEdges(Activity activity) {
        if (Build.VERSION.SDK_INT < 28 || activity == null || activity.getWindow() == null) {
            return false;
        }
        return activity.getWindow().getAttributes().layoutInDisplayCutoutMode
                == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
