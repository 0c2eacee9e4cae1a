/*
 * Loads a picture from a content uri at reduced size in two passes. The first reads only its
 * dimensions, and the second decodes the pixels with a power-of-two sample size chosen from them.
 * Any failure yields null.
 */
package com.wellevia.global.core.zxing.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.wellevia.global.base.utils.LogUtil;

import java.io.InputStream;

/**
 * Loads pictures for decoding.
 */
public class BitmapUtil {

    /** The picture at uri, scaled down by a power of two to about width x height; null when it can't be read. */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Doubles the sample while one more halving would still meet both targets: a 4000 x
            // 3000 picture asked for at 1000 x 1000 stops at 2 and decodes to 2000 x 1500.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            // The bounds pass consumed the first stream, so a fresh one is opened.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            LogUtil.error("decodeSampledBitmap failed", e);
            return null;
        }
    }
}
