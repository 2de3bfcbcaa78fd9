/*
 * Represents a page whose lines are QTextSpecialLineInfo objects kept in its own list rather than
 * in the base page's line storage. The list is an ArrayList subclass whose insertion methods call
 * onPageAttached with this page on each non-null element before storing it, so a line learns its
 * owning page however it is added. The line count, line list and indexed lookup overrides all read
 * that same list.
 */
package com.ixlefen.reader.framework.entity.reader.page;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 特殊页
 */
public class SpecialPage extends QTextPage {

    protected List<QTextSpecialLineInfo> specialLines = new ArrayList<QTextSpecialLineInfo>() {

        @Override
        public boolean addAll(@NonNull Collection<? extends QTextSpecialLineInfo> collection) {
            Iterator<? extends QTextSpecialLineInfo> iterator = collection.iterator();
            while (iterator.hasNext()) {
                QTextSpecialLineInfo next = iterator.next();
                // The instanceof test is what filters out null elements, and super.addAll still
                // stores those nulls in the list.
                if (next instanceof QTextSpecialLineInfo) {
                    QTextSpecialLineInfo lineInfo = next;
                    lineInfo.onPageAttached(SpecialPage.this);
                }
            }
            return super.addAll(collection);
        }

        @Override
        public boolean add(QTextSpecialLineInfo e) {
            // A null element is stored without any attach call.
            if (e != null) {
                e.onPageAttached(SpecialPage.this);
            }
            return super.add(e);
        }

        @Override
        public void add(int index, QTextSpecialLineInfo element) {
            if (element != null) {
                element.onPageAttached(SpecialPage.this);
            }
            super.add(index, element);
        }

        @Override
        public boolean addAll(int index, @NonNull Collection<? extends QTextSpecialLineInfo> c) {
            Iterator<? extends QTextSpecialLineInfo> iterator = c.iterator();
            while (iterator.hasNext()) {
                QTextSpecialLineInfo next = iterator.next();
                if (next instanceof QTextSpecialLineInfo) {
                    QTextSpecialLineInfo lineInfo = next;
                    lineInfo.onPageAttached(SpecialPage.this);
                }
            }
            return super.addAll(index, c);
        }
    };

    @Override
    public int getLineCount() {
        return specialLines.size();
    }

    @Override
    public List<QTextSpecialLineInfo> getLineInfos() {
        return specialLines;
    }

    @Nullable
    @Override
    public QTextSpecialLineInfo getLineInfo(int i) {
        // Out-of-range indexes yield null instead of throwing; with three lines, index 3 or -1
        // returns null.
        if (i >= 0 && i < getLineCount()) {
            return specialLines.get(i);
        }
        return null;
    }
}
