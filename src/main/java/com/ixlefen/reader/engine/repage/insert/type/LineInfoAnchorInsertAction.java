/*
 * An insert action tied to one line, which LineInfoInsertLineInsert matches against page lines
 * using equals.
 */
package com.ixlefen.reader.engine.repage.insert.type;

import com.ixlefen.reader.engine.QTextLineInfo;

public class LineInfoAnchorInsertAction extends InsertAction {
    public QTextLineInfo anchorLine;

    public LineInfoAnchorInsertAction(int type, int insertIndex, QTextLineInfo anchorLine) {
        super(type, insertIndex);
        this.anchorLine = anchorLine;
    }
}
