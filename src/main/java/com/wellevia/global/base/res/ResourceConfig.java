/*
 * Resolves resource names to ids with Resources.getIdentifier, then reads strings, integers and
 * int arrays by that id. The aliases getConfigString, getInt and getId forward to the same
 * lookups, so both spellings behave the same.
 */
package com.wellevia.global.base.res;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks resources up by name in the host app's package. A missing string, integer or array
 * throws {@link Resources.NotFoundException}; a missing id, layout or drawable gives 0.
 */
public class ResourceConfig {

    private static int identifier(Context context, String name, String type) {
        // getIdentifier searches by name on every call, and nothing is cached here, so callers in
        // a loop pay for each lookup.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(identifier(context, name, "string"));
    }

    public static String getConfigString(Context context, String name) {
        return getString(context, name);
    }

    public static int getInteger(Context context, String name) {
        return context.getResources().getInteger(identifier(context, name, "integer"));
    }

    public static int getInt(Context context, String name) {
        return getInteger(context, name);
    }

    public static int[] getIntArray(Context context, String name) {
        // The name is looked up under type "array", and the resource must hold integers.
        return context.getResources().getIntArray(identifier(context, name, "array"));
    }

    public static int getDrawableId(Context context, String name) {
        return identifier(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return identifier(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return identifier(context, name, "id");
    }

    public static int getId(Context context, String name) {
        return getViewId(context, name);
    }
}
