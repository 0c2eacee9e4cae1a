/*
 * Runnable that reads a barcode from a bitmap with ZXing. It reports exactly one outcome to its
 * callback, on whatever thread runs it.
 */
package com.wellevia.global.core.zxing.decode;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the code a picture holds (run it through TaskUtil).
 */
public class DecodeTask implements Runnable {

    private final Bitmap mBitmap;
    private final DecodeCallback mCallback;

    public DecodeTask(Bitmap bitmap, DecodeCallback callback) {
        mBitmap = bitmap;
        mCallback = callback;
    }

    @Override
    public void run() {
        // A missing picture, such as one BitmapUtil could not load, counts as no code found.
        if (mBitmap == null) {
            mCallback.onImageDecodeFailed();
            return;
        }
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies every pixel as packed ARGB, row after row, with the row stride equal to the
        // width.
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Try-harder makes the reader spend more time searching the whole image, which suits a
        // single still picture.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // HybridBinarizer turns the grey levels into black and white with local thresholds
            // before the reader looks for a code.
            mCallback.onImageDecodeSuccess(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints));
        } catch (NotFoundException e) {
            mCallback.onImageDecodeFailed();
        }
    }
}
