/*
 * Loads a drawable by resource id through Context.getDrawable, which throws
 * Resources.NotFoundException for an unknown id.
 */
package com.wellevia.global.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableUtil {

    public static Drawable getDrawable(Context context, int drawableId) {
        return context.getDrawable(drawableId);
    }
}
