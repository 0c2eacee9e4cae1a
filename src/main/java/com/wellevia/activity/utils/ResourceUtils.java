/*
 * Resolves string and view-id resources by name in the host package at run time.
 */
package com.wellevia.activity.utils;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK's code works under whatever R the host app builds.
 */
public class ResourceUtils {

    public static String getString(Context context, String name) {
        // getIdentifier returns 0 when no such resource exists, which becomes an empty string
        // instead of a lookup exception.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static int getId(Context context, String name) {
        // Returns 0 for an unknown name, so callers must check it before using it as a view id.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
