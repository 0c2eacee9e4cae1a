package com.wellevia.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's files, and the pictures it scales for pages: to at most width x height (-1 keeps the
 * size), as JPEG of the given quality (-1 is 80).
 */
public class FileDirUtils {

    public static File getFile(Context context, String dir, String name) {
        return new File(new File(context.getFilesDir(), dir), name);
    }

    public static File createImageFile(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, "JPEG_" + System.currentTimeMillis() + ".jpg");
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static File compressToFile(Activity activity, Uri uri, int width, int height, int quality) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return writeScaled(activity, BitmapFactory.decodeStream(in), width, height, quality);
        } catch (IOException | RuntimeException e) {
            Logger.error("compressToFile " + e);
            return null;
        }
    }

    public static File scaleImageFromPath(Activity activity, String path, int width, int height, int quality) throws IOException {
        return writeScaled(activity, BitmapFactory.decodeFile(path), width, height, quality);
    }

    public static String scaleImageFromUri(Activity activity, Uri uri, int width, int height, int quality) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            File file = writeScaled(activity, BitmapFactory.decodeStream(in), width, height, quality);
            return file == null ? "" : file.getAbsolutePath();
        }
    }

    private static File writeScaled(Context context, Bitmap bitmap, int width, int height, int quality) throws IOException {
        if (bitmap == null) {
            return null;
        }
        float scale = 1f;
        if (width > 0 && bitmap.getWidth() > width) {
            scale = Math.min(scale, (float) width / bitmap.getWidth());
        }
        if (height > 0 && bitmap.getHeight() > height) {
            scale = Math.min(scale, (float) height / bitmap.getHeight());
        }
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File file = createImageFile(context);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality > 0 && quality <= 100 ? quality : 80, jpeg);
        try (FileOutputStream out = new FileOutputStream(file)) {
            jpeg.writeTo(out);
        }
        return file;
    }
}
