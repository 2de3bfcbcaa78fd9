package com.ixlefen.reader.framework.callback;

import com.ixlefen.reader.framework.entity.BaseBookMark;
import com.ixlefen.reader.framework.entity.ParaEndSignature;
import com.ixlefen.reader.framework.selection.ISelectionController;
import com.ixlefen.reader.framework.selection.SelectionConfirm;
import com.ixlefen.reader.framework.selection.SelectionContent;
import com.ixlefen.reader.framework.selection.SelectionPoint;

import java.util.List;

/** The app's side of text selection and mark lines (underlines, notes, paragraph-end marks). */
public interface IBookMarkLineManager {

    /** Shows the popup for a selection or for tapped marks; true when one is shown. */
    boolean onShowMarkPop(int action, SelectionPoint point, List<BaseBookMark> marks, ParaEndSignature signature,
                          ISelectionController.IMarkLineContext context);

    void onHideMarkPop();

    void onStartEditMode();

    void onCancelEditMode();

    /** Marks of a chapter to draw, or null for none. */
    List<BaseBookMark> getBookMarks(String bookId, long chapterId);

    /** Whether the selected content may be taken (and how), or null to take it as it is. */
    SelectionConfirm onSelectionConfirm(SelectionContent content);

    void onMarkLinesChanged(List<BaseBookMark> marks);

    /** Whether selecting text and drawing mark lines is supported at all. */
    boolean isSupportMarkLine();
}
