/*
 * A page-index insert action whose protected constructor sets the type and index to 0. pageIndex
 * and offset are public fields.
 */
package com.ixlefen.reader.engine.repage.insert.type;

public class PageIndexAnchorInsertAction extends InsertAction {

    public static int NO_INDEX = Integer.MAX_VALUE;

    protected PageIndexAnchorInsertAction() {
        super(0, 0);
    }

    /**
     * location index of pageIndex
     */
    public int pageIndex;

    public int offset;
}
