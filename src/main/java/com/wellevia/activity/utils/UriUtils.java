/*
 * Turns a URI into a local path that the rest of the SDK can open. File URIs are used directly;
 * other URIs are copied into the app cache under a sanitised name, with an extension taken from
 * the provider's MIME type. getType guards the provider call, so a failure there reads as an
 * unknown type.
 */
package com.wellevia.activity.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {

    /** The URI's MIME type, or null when its provider does not say. */
    public static String getType(Context context, Uri uri) {
        try {
            return context.getContentResolver().getType(uri);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A local file holding what the URI points at: the file itself, or a copy in the cache. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String extension = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(getType(context, uri));
        // Characters other than letters, digits, '_', '.' and '-' become '_', so a last segment "a
        // b:1" gives "picked_a_b_1", and a URI with no path gives "picked_null". Picking the same
        // URI again overwrites the same file.
        File copy = new File(context.getCacheDir(), "picked_" + String.valueOf(uri.getLastPathSegment()).replaceAll("[^\\w.-]", "_")
                + (extension == null ? "" : "." + extension));
        // Both streams close automatically when the block ends, whether it returns or throws.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return "";
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Logger.error("getFilePath " + e);
            return "";
        }
    }
}
