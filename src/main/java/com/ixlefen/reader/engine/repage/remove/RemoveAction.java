/*
 * Base for removal actions: actionType tells a remover which subclass to cast to, and startIndex
 * gives the first page a TXT remover scans.
 */
package com.ixlefen.reader.engine.repage.remove;

/**
 * 删除Action
 */
public abstract class RemoveAction {

    public static int TYPE_LINE = 100;
    public static int TYPE_INSTANCE = 101;

    public int actionType = TYPE_LINE;

    protected int startIndex = 0;

    public RemoveAction(int startIndex, int actionType) {
        this.startIndex = startIndex;
        this.actionType = actionType;
    }
}
