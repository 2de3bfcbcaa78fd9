/*
 * Removal action matching every line whose line type equals lineType, with TYPE_LINE as its type.
 */
package com.ixlefen.reader.engine.repage.remove;

/**
 * 行共同属性删除
 */
public class LineTypeRemoveAction extends RemoveAction {
    public int lineType;

    public LineTypeRemoveAction(int lineType, int startIndex) {
        super(startIndex, TYPE_LINE);
        this.lineType = lineType;
    }
}
