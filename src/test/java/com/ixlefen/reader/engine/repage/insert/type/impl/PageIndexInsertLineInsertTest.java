/*
 * Checks that PageIndexInsertLineInsert handles two special lines that both replace the line at
 * page 0, offset 1. The page holds lines a, b, c, and the lines collected from all result pages
 * must be a, first, second, c: b is gone and the two new lines keep their list order. The special
 * lines come from replacing, which keeps the same instance on copy, so the list comparison holds
 * for the very objects passed in. PAGE_SIZE is 1000 by 1000 with zero margins except the right
 * one.
 */
package com.ixlefen.reader.engine.repage.insert.type.impl;

import static org.junit.Assert.assertEquals;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.common.ILayoutParamsProvider;
import com.ixlefen.reader.engine.qtxt.QLineInfoTxt;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.repage.InsertResult;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.insert.type.InsertAction;
import com.ixlefen.reader.engine.repage.insert.type.PageIndexAnchorInsertAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Lines anchored by page index and line offset land at their anchor when the page is laid out again. */
public class PageIndexInsertLineInsertTest {

    /** Room for every line on one page: the re-pager measures the page height through the right margin. */
    private static final PageSize PAGE_SIZE = new PageSize(new ILayoutParamsProvider() {
        @Override
        public int getMarginLeft() {
            return 0;
        }

        @Override
        public int getMarginRight() {
            return 1000;
        }

        @Override
        public int getMarginTop() {
            return 0;
        }

        @Override
        public int getMarginBottom() {
            return 0;
        }

        @Override
        public int getLayoutWidth() {
            return 1000;
        }

        @Override
        public int getLayoutHeight() {
            return 1000;
        }
    });

    /**
     * Builds a special line whose action replaces the line at the given page index and offset,
     * with inherited layout turned off. copyWithLine returns the same instance, so the line in the
     * result is the object the test holds.
     */
    private static QTextSpecialLineInfo replacing(String text, int pageIndex, int offset) {
        QTextSpecialLineInfo line = new QTextSpecialLineInfo(new QTextLine(text), false) {
            @Override
            public QTextSpecialLineInfo copyWithLine(QTextLine textLine) {
                return this;
            }
        };
        // The action is an empty anonymous subclass, and its type, pageIndex and offset fields are
        // assigned directly.
        PageIndexAnchorInsertAction action = new PageIndexAnchorInsertAction() {
        };
        action.type = InsertAction.ACTION_REPLACE;
        action.pageIndex = pageIndex;
        action.offset = offset;
        line.setInsertAction(action);
        line.setInheritLayout(false);
        return line;
    }

    @Test
    public void twoLinesReplacingOneLineTakeItsPlaceInTheirOrder() {
        // Ordinary text lines, each built with 0L as its second argument; only their identity is
        // compared at the end.
        QTextLineInfo a = new QLineInfoTxt(new QTextLine("a"), 0L);
        QTextLineInfo b = new QLineInfoTxt(new QTextLine("b"), 0L);
        QTextLineInfo c = new QLineInfoTxt(new QTextLine("c"), 0L);
        QTxtPage page = new QTxtPage();
        page.getLineInfos().addAll(Arrays.asList(a, b, c));
        // Both lines target offset 1 on page 0, the line b, so [a, b, c] is expected to become [a,
        // first, second, c].
        QTextSpecialLineInfo first = replacing("first", 0, 1);
        QTextSpecialLineInfo second = replacing("second", 0, 1);

        InsertResult<QTxtPage> result = new PageIndexInsertLineInsert(new HashMap<>(), PAGE_SIZE)
                .insertSpecialLines(new ArrayList<>(Arrays.asList(page)), new ArrayList<>(Arrays.asList(first, second)), false);

        // Lines are gathered over every result page, so the check holds whether the re-layout
        // keeps one page or splits the lines over more.
        List<QTextLineInfo> lines = new ArrayList<>();
        for (QTxtPage p : result.pages) {
            lines.addAll(p.getLineInfos());
        }
        assertEquals(Arrays.asList(a, first, second, c), lines);
    }
}
