/*
 * Holds three mutable Point fields, each created up front, so none starts out null.
 */
package com.ixlefen.reader.framework.selection;

import android.graphics.Point;

/**
 * 选区信息获取
 */
public class SelectionPoint {
    public Point startPoint = new Point();
    public Point endPoint = new Point();
    public Point anchorPoint = new Point();
}
