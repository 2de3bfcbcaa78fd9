package com.qq.reader.view.classifyview.simple;

/**
 * Where a shelf entry's merge animation goes: the target cell (left, top, size) and the source
 * view it starts from (sourceLeft, sourceTop, size), in the parent's coordinates.
 */
public class ChangeInfo {
    public int left;
    public int top;
    public float width;
    public float height;
    public int sourceLeft;
    public int sourceTop;
    public int sourceWidth;
    public int sourceHeight;
}
