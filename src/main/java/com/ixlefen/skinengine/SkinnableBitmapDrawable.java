package com.ixlefen.skinengine;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * A bitmap drawable that the skin engine can re-tint: it wraps the BitmapDrawable it shows;
 * b() gives that drawable's bitmap.
 */
public class SkinnableBitmapDrawable extends DrawableWrapper {

    public SkinnableBitmapDrawable(BitmapDrawable drawable) {
        super(drawable);
    }

    public Bitmap b() {
        return getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
    }
}
