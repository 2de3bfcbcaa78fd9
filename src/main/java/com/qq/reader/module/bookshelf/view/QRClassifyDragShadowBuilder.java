/*
 * Drag shadow builder that keeps the base class's shadow size and touch point but draws nothing,
 * so nothing is painted into the shadow.
 */
package com.qq.reader.module.bookshelf.view;

import android.graphics.Canvas;
import android.graphics.Point;

import com.qq.reader.view.classifyview.ClassifyDragShadowBuilder;

/**
* 文件描述：  移动时候的相关数据的处理
*/
public class QRClassifyDragShadowBuilder extends ClassifyDragShadowBuilder {
    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
    }
}
