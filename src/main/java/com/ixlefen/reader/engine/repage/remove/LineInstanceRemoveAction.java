/*
 * Removal action targeting one special line by reference; its constructor passes 0 for both start
 * index and action type.
 */
package com.ixlefen.reader.engine.repage.remove;

import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;

/**
 * 行实例删除
 */
public class LineInstanceRemoveAction extends RemoveAction {
    public QTextSpecialLineInfo lineInfo;

    protected LineInstanceRemoveAction() {
        super(0, 0);
    }
}
