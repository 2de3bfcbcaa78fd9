package com.ixlefen.skinengine;

/**
 * A view that repaints its own colours when the app's skin changes.
 */
public interface SkinnableView {

    /** Re-reads the skin colours; views that follow the reader theme instead keep this empty. */
    default void applySkin() {
    }
}
