/*
 * An insert action located by paragraph index and char offset, alongside the base type and insert
 * index. NO_INDEX holds Integer.MAX_VALUE.
 */
package com.ixlefen.reader.engine.repage.insert.type;

public class ParaIndexAnchorInsertAction extends InsertAction {

    public static int NO_INDEX = Integer.MAX_VALUE;

    //偏移的paragraph数
    public int paraIndex;
    public int charOffset;

    public ParaIndexAnchorInsertAction(int type, int insertIndex, int paraIndex, int charOffset) {
        super(type, insertIndex);
        this.paraIndex = paraIndex;
        this.charOffset = charOffset;
    }
}
