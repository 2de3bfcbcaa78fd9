/*
 * Holds paired source and target bitmaps, canvases and rects, a touch point, a view rect, a paint,
 * and pixel sizes converted from dp: a 60dp radius, an 8dp margin and twice that margin. The
 * constructor only derives the diameter, as twice the radius.
 */
package com.ixlefen.reader.framework.selection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.ixlefen.reader.framework.utils.DPUtil;

public class MagnifierHandler {

    Bitmap sourceBitmap = null;
    Canvas sourceCanvas = null;
    Rect sourceRect = null;
    Bitmap targetBitmap = null;
    Canvas targetCanvas = null;
    Rect targetRect = null;
    Point touchPoint = new Point();
    Rect viewRect = new Rect();
    int magnifierDiameter;
    int magnifierRadius = DPUtil.dp2px(60.0f);
    Paint paint = new Paint();
    int margin = DPUtil.dp2px(8.0f);
    int doubleMargin = DPUtil.dp2px(8.0f) * 2;

    public MagnifierHandler() {
        magnifierDiameter = magnifierRadius * 2;
    }
}
