package com.ixlefen.skinengine;

/**
 * A view that redraws itself from the current skin. The skin engine calls applySkin after a skin
 * change; views that read their colours at draw time need not override it.
 */
public interface SkinnableView {
    default void applySkin() {
    }
}
