/*
 * Answers each selection and mark-line query with false or null and ignores every event. Through
 * isSupportMarkLine it reports the whole feature as off.
 */
package com.ixlefen.reader.framework.callback.impl;

import com.ixlefen.reader.framework.callback.IBookMarkLineManager;
import com.ixlefen.reader.framework.entity.BaseBookMark;
import com.ixlefen.reader.framework.entity.ParaEndSignature;
import com.ixlefen.reader.framework.selection.ISelectionController;
import com.ixlefen.reader.framework.selection.SelectionConfirm;
import com.ixlefen.reader.framework.selection.SelectionContent;
import com.ixlefen.reader.framework.selection.SelectionPoint;

import java.util.List;

/** Manager used when the app sets none: no marks, no popup, no selection. */
public class DefaultBookMarkLineManager implements IBookMarkLineManager {

    @Override
    public boolean onShowMarkPop(int action, SelectionPoint point, List<BaseBookMark> marks, ParaEndSignature signature,
                                 ISelectionController.IMarkLineContext context) {
        // False tells the caller that no popup was shown.
        return false;
    }

    @Override
    public void onHideMarkPop() {
    }

    @Override
    public void onStartEditMode() {
    }

    @Override
    public void onCancelEditMode() {
    }

    @Override
    public List<BaseBookMark> getBookMarks(String bookId, long chapterId) {
        // Null, not an empty list, is the interface's "no marks", so callers must handle null
        // here.
        return null;
    }

    @Override
    public SelectionConfirm onSelectionConfirm(SelectionContent content) {
        // Null means the selected content is taken as it is.
        return null;
    }

    @Override
    public void onMarkLinesChanged(List<BaseBookMark> marks) {
    }

    @Override
    public boolean isSupportMarkLine() {
        // False reports that selecting text and drawing mark lines is not supported at all.
        return false;
    }
}
