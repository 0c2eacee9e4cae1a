/*
 * A Glide bitmap transformation that hands the crop to Glide's TransformationUtils.circleCrop at
 * the requested output size.
 */
package com.wellevia.global.base.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops an image to a circle (the user center's avatar).
 */
public class CircleTransformation extends BitmapTransformation {

    /**
     * The class name's bytes form the disk cache key, so cached crops match across instances and
     * stay apart from other transformations' results.
     */
    private static final byte[] ID = "com.wellevia.global.base.utils.CircleTransformation".getBytes(StandardCharsets.UTF_8);

    public CircleTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID);
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal and share one hash, in line with the fixed cache key; Glide
        // compares transformations this way when reusing cached results.
        return o instanceof CircleTransformation;
    }

    @Override
    public int hashCode() {
        return CircleTransformation.class.getName().hashCode();
    }
}
