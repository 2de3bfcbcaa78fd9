package com.ixlefen.reader.framework.callback;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

/** Events of a flip view, handled by the engine view. */
public interface IPageFlipListener {

    void onFlipStart();

    void onAnimStart(boolean animStart);

    void onAnimEnd();

    /** A tap in the centre region. */
    void onActionStart();

    /** A turn back was tried on the book's first page. */
    void onActionEnd();

    /** A turn forward was tried on the book's last page. */
    void onActionCancel();

    void refreshPages();

    void jumpToPosition(QTextPosition position);

    /** The flip view settled on a page. */
    void onSetPageInfo(ReadPageInfo oldPageInfo, ReadPageInfo newPageInfo, boolean pageChanged);
}
