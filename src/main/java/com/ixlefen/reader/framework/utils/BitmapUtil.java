package com.ixlefen.reader.framework.utils;

import android.graphics.Bitmap;

import com.ixlefen.reader.framework.utils.log.Logger;

public class BitmapUtil {

    /** The bitmap scaled to width x height, or null when it can't be made (no bitmap, bad size, out of memory). */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            Logger.warn("BitmapUtil", "scaleBitmap failed: " + e);
            return null;
        }
    }
}
