/*
 * Scales each gallery item about its bottom centre, shrinking it linearly with the absolute offset
 * v that GalleryLayoutManager passes in.
 */
package com.qq.reader.widget.gallery;

import android.view.View;

/**
 * 对view进行缩放
 */
public class ScaleTransformer implements GalleryLayoutManager.ItemTransformer {

    //缩放因子
    private float scaleFactor;

    @Override
    public void transformItem(GalleryLayoutManager galleryLayoutManager, View view, float v) {
        view.setPivotX(view.getWidth() / 2.0F);
        view.setPivotY(view.getHeight());
        float scale = 1 - this.scaleFactor * Math.abs(v);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
