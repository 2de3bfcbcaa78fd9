/*
 * A Glide bitmap transformation that scales an image uniformly so its width becomes targetWidth,
 * ignoring the outWidth and outHeight Glide requests. The scaled bitmap is wrapped with Glide's
 * bitmap pool. The string from getCacheKey drives equals, hashCode and the disk cache key, so
 * instances with the same width count as the same transformation.
 */
package com.qq.reader.common.imageloader.transFormation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class WidthTransFormation implements Transformation<Bitmap>{
    private BitmapPool bitmapPool;
    private int targetWidth;
    public WidthTransFormation(final Context context,int targetWidth) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.targetWidth=targetWidth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Equality is decided by comparing cache-key hash codes, which depend only on targetWidth.
        return o != null && getClass() == o.getClass() && o.hashCode() == this.hashCode();
    }

    @Override
    public int hashCode() {
        return getCacheKey().hashCode();
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        if(resource.get()==null){
            return null;
        }
        final int srcW = resource.get().getWidth();
        final int srcH = resource.get().getHeight();

        // The same factor is applied to both axes to keep the aspect ratio. With targetWidth 300
        // and a 600x400 source, scale is 0.5 and the result is 300x200.
        float scale=(float)targetWidth/(float)srcW;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // The last argument enables bitmap filtering, which smooths the resampled pixels.
        Bitmap result = Bitmap.createBitmap(resource.get(),
                0,
                0,
                srcW,
                srcH,
                matrix,
                true);
        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(this.getCacheKey().getBytes());
    }

    public String getCacheKey() {
        // Different widths give different keys, so each width is cached separately.
        return "CircleBitmapDisplayer()" + targetWidth;
    }

}
