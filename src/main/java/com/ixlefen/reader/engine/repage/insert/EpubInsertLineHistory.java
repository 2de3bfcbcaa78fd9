/*
 * Keeps the special lines inserted into each book chapter in a map keyed by book id and chapter
 * id, so getInsertLines can hand them back and removeLines can drop them by type or by instance.
 * Lines are kept per chapter in the order they were added. The outer map is a ConcurrentHashMap,
 * while each chapter's list is a plain ArrayList.
 */
package com.ixlefen.reader.engine.repage.insert;

import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.engine.repage.remove.LineInstanceRemoveAction;
import com.ixlefen.reader.engine.repage.remove.LineTypeRemoveAction;
import com.ixlefen.reader.engine.repage.remove.RemoveAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EpubInsertLineHistory {

    private Map<String, List<QTextSpecialLineInfo>> linesByChapter = new ConcurrentHashMap<>();

    /**
     * Example: book "b1" and chapter 7 give "b1_7".
     */
    private String buildKey(String bookId, long chapterId) {
        return bookId + "_" + chapterId;
    }

    public void addLine(String bookId, long chapterId, QTextSpecialLineInfo lineInfo) {
        ReadLog.logInfo("EpubInsertLine", "addLines " + bookId + " " + chapterId + " " + lineInfo);
        String key = buildKey(bookId, chapterId);
        // A chapter's list is created on the first add and later adds append to it, so a line
        // added twice appears twice.
        List<QTextSpecialLineInfo> lines = linesByChapter.get(key);
        if (lines == null) {
            lines = new ArrayList<>();
            linesByChapter.put(key, lines);
        }
        lines.add(lineInfo);
    }

    public void addLines(String bookId, long chapterId, List<QTextSpecialLineInfo> lineInfos) {
        ReadLog.logInfo("EpubInsertLine", "addLines " + bookId + " " + chapterId + " " + lineInfos.size());
        String key = buildKey(bookId, chapterId);
        List<QTextSpecialLineInfo> lines = linesByChapter.get(key);
        if (lines == null) {
            lines = new ArrayList<>();
            linesByChapter.put(key, lines);
        }
        lines.addAll(lineInfos);
    }

    public void clearChapter(String bookId, long chapterId) {
        String key = buildKey(bookId, chapterId);
        // Drops the chapter's whole list; a later getInsertLines for it returns an empty list.
        linesByChapter.remove(key);
        ReadLog.logInfo("EpubInsertLine", "clear chapter " + bookId + " " + chapterId);
    }

    public List<QTextSpecialLineInfo> getInsertLines(String bookId, long chapterId) {
        String key = buildKey(bookId, chapterId);
        List<QTextSpecialLineInfo> lines = linesByChapter.get(key);
        // A missing chapter gives a new empty list that is not stored, so adding to it records
        // nothing. An existing chapter returns the stored list itself, which later adds and
        // removals change.
        if (lines == null) {
            lines = new ArrayList<>();
        }
        ReadLog.logInfo("EpubInsertLine", "getInsertLine " + bookId + " " + chapterId + " size=" + lines.size());
        return lines;
    }


    public void removeLines(String bookId, long chapterId, List<RemoveAction> removeActions) {
        ReadLog.logInfo("EpubInsertLine", "removeLines " + bookId + " " + chapterId + " " + removeActions);
        String key = buildKey(bookId, chapterId);
        List<QTextSpecialLineInfo> lines = linesByChapter.get(key);
        if (lines != null) {
            // Each action scans the whole list: a line-type action removes every line of that
            // type, and an instance action removes that exact object by identity. Other action
            // types remove nothing, and a chapter with no stored list is left alone.
            for (RemoveAction removeAction : removeActions) {
                Iterator<QTextSpecialLineInfo> iterator = lines.iterator();
                while (iterator.hasNext()) {
                    QTextSpecialLineInfo next = iterator.next();
                    if (removeAction.actionType == RemoveAction.TYPE_LINE) {
                        LineTypeRemoveAction lineRemove = (LineTypeRemoveAction) removeAction;
                        if (next.getLineType() == lineRemove.lineType) {
                            iterator.remove();
                        }
                    } else if (removeAction.actionType == RemoveAction.TYPE_INSTANCE) {
                        LineInstanceRemoveAction instanceRemove = (LineInstanceRemoveAction) removeAction;
                        if (next == instanceRemove.lineInfo) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }


}
