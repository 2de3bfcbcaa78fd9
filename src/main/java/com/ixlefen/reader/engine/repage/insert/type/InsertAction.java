/*
 * Base insert record holding the type (after 1, before 2, replace 3), a target index and a
 * next-action link.
 */
package com.ixlefen.reader.engine.repage.insert.type;

public abstract class InsertAction {

    public static int ACTION_BEFORE = 2;
    public static int ACTION_AFTER = 1;
    public static int ACTION_REPLACE = 3;
    public int type;

    public InsertAction(int type, int index) {
        this.type = type;
        this.index = index;
    }

    public int index;
    public InsertAction nextAction;
}
