/*
 * Drives FullPageInsertLineInsert.insertSpecialLines with one page and one special line whose
 * FullPageInsertAction names an anchor page by index. When the anchor exists, the line gets a new
 * page of its own in front of it. When the anchor index lies past the last page, nothing is
 * inserted. Both tests pass an empty map and a PageSize built from null, and turn off inherited
 * layout on the line.
 */
package com.ixlefen.reader.engine.repage.insert.type.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.repage.InsertResult;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.insert.type.FullPageInsertAction;
import com.ixlefen.reader.engine.repage.insert.type.InsertAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** A full-page line (an online chapter's intro page) goes onto a page of its own before its anchor page. */
public class FullPageInsertLineInsertTest {

    @Test
    public void aFullPageLineGetsItsOwnPageBeforeItsAnchor() {
        // copyWithLine returns this very object, so assertSame can find the original line on the
        // result page.
        QTextSpecialLineInfo line = new QTextSpecialLineInfo(new QTextLine("intro"), false) {
            @Override
            public QTextSpecialLineInfo copyWithLine(QTextLine textLine) {
                return this;
            }
        };
        // ACTION_BEFORE with anchor 0 targets the only page, so the new page goes in front of it
        // and the page count grows from 1 to 2.
        line.setInsertAction(new FullPageInsertAction(InsertAction.ACTION_BEFORE, 0));
        line.setInheritLayout(false);
        List<QTxtPage> pages = new ArrayList<>(Collections.singletonList(new QTxtPage()));

        InsertResult<QTxtPage> result = new FullPageInsertLineInsert(new HashMap<>(), new PageSize(null))
                .insertSpecialLines(pages, Collections.singletonList(line), false);

        assertEquals(2, result.pages.size());
        // The inserted page is first and holds the special line as its first line info.
        assertSame(line, result.pages.get(0).getLineInfos().get(0));
    }

    @Test
    public void aFullPageLineWhoseAnchorPageIsGoneIsLeftOut() {
        QTextSpecialLineInfo line = new QTextSpecialLineInfo(new QTextLine("intro"), false) {
            @Override
            public QTextSpecialLineInfo copyWithLine(QTextLine textLine) {
                return this;
            }
        };
        // Anchor index 3 with only page 0 present, so no anchor exists and the result keeps its
        // single page.
        line.setInsertAction(new FullPageInsertAction(InsertAction.ACTION_AFTER, 3));
        line.setInheritLayout(false);
        List<QTxtPage> pages = new ArrayList<>(Collections.singletonList(new QTxtPage()));

        InsertResult<QTxtPage> result = new FullPageInsertLineInsert(new HashMap<>(), new PageSize(null))
                .insertSpecialLines(pages, Collections.singletonList(line), false);

        assertEquals(1, result.pages.size());
    }
}
