/*
 * An insert action aimed at a whole page by index, with the base index fixed at 0.
 */
package com.ixlefen.reader.engine.repage.insert.type;

public class FullPageInsertAction extends InsertAction {

    public int pageIndex;

    public FullPageInsertAction(int type, int pageIndex) {
        super(type, 0);
        this.pageIndex = pageIndex;
    }
}
