/*
 * Glide bitmap transformation that centre-crops to the requested size and then rounds the corners.
 * The corner radius is fixed in pixels when the object is built. equals, hashCode and the disk
 * cache key all depend only on that pixel radius. So two instances with the same pixel radius are
 * treated as one transformation and share cached results.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Centre-crops to the target size, then rounds the corners. It does both because
 * RequestOptions.transform(this) replaces an earlier centerCrop().
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.velvonex.sdk.utils.GlideRoundTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int radius;

    /**
     * @param radiusDp corner radius in dp
     */
    public GlideRoundTransform(Context context, int radiusDp) {
        // The conversion happens once here, so the pixel radius follows the density of this
        // context: 8 dp at density 2.75 gives 22.5, stored as 22 px.
        this.radius = DensityUtil.dip2px(context, radiusDp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the rounded corners fall on the final visible edges of the bitmap.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is added after the ID as four big-endian bytes, so every radius produces its
        // own disk cache key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }
}
