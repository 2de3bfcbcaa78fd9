package com.ixlefen.skinengine;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Bitmap drawable of the skin engine: wraps the BitmapDrawable of the current skin, so tinting
 * goes to the wrapped drawable and b() gives its bitmap.
 */
public class SkinnableBitmapDrawable extends DrawableWrapper {

    public SkinnableBitmapDrawable(BitmapDrawable drawable) {
        super(drawable);
    }

    public Bitmap b() {
        return getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
    }
}
