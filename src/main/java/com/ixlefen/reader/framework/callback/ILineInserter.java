package com.ixlefen.reader.framework.callback;

import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;

import java.util.Collections;
import java.util.List;

/** Takes special lines that an interceptor wants inserted into the pages just laid out. */
public interface ILineInserter {

    void insertLines(List<QTextSpecialLineInfo> lines);

    /** One line; by default handed on as a list of one. */
    default void insertLine(QTextSpecialLineInfo line) {
        if (line != null) {
            insertLines(Collections.singletonList(line));
        }
    }
}
