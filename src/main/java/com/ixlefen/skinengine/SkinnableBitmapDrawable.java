package com.ixlefen.skinengine;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * A bitmap drawable of the skin engine: it draws the drawable it wraps, which getDrawable() gives
 * back for tinting.
 */
public class SkinnableBitmapDrawable extends DrawableWrapper {

    public SkinnableBitmapDrawable(Drawable drawable) {
        super(drawable);
    }
}
