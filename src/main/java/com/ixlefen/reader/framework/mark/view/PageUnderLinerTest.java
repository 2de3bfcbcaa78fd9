package com.ixlefen.reader.framework.mark.view;

import android.os.Handler;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.framework.YWBookReader;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.view.SuperEngineView;

/**
 * Shared state for CurrentLineUnderlineTask, which reads the reader, view, book and handler and writes
 * the three positions.
 */
public class PageUnderLinerTest {
    YWBookReader bookReader;
    SuperEngineView engineView;
    YWReadBookInfo bookInfo;
    Handler handler;

    QTextPosition startPosition;
    QTextPosition endPosition;
    QTextPosition currentPosition;

}
