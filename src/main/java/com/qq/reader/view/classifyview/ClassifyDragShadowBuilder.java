package com.qq.reader.view.classifyview;

import android.view.View;

/**
 * The drag shadow of the classify view's items; subclasses give its size, touch point and drawing.
 */
public class ClassifyDragShadowBuilder extends View.DragShadowBuilder {
}
