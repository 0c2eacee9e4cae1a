/*
 * Looks up the SDK's strings by resource name; getString and resolve both pass straight to
 * ResourceUtils.getString and return the same result.
 */
package com.wellevia.activity.manager;

import android.content.Context;

import com.wellevia.activity.utils.ResourceUtils;

/**
 * The SDK's strings by name (ResourceUtils looks them up).
 */
public class StringResolver {

    public static String getString(Context context, String name) {
        return ResourceUtils.getString(context, name);
    }

    public static String resolve(Context context, String name) {
        return ResourceUtils.getString(context, name);
    }
}
