package com.qq.reader.view.classifyview;

import android.graphics.Point;
import android.view.View;

/**
 * The drag shadow of the classify view's items; subclasses give its size, touch point and drawing.
 * The classify view draws the dragged item itself (its drag drawable follows the finger), so the
 * platform's shadow is one transparent pixel.
 */
public class ClassifyDragShadowBuilder extends View.DragShadowBuilder {
    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        shadowSize.set(1, 1);
        shadowTouchPoint.set(0, 0);
    }
}
