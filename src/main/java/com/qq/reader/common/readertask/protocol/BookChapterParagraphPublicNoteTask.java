/*
 * Creates a JSON protocol task whose only setup is handing the listener to the base task
 * constructor.
 */
package com.qq.reader.common.readertask.protocol;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BookChapterParagraphPublicNoteTask extends ReaderProtocolJSONTask {
    public BookChapterParagraphPublicNoteTask(long bookId, long uuid, ReaderJSONNetTaskListener listener) {
        super(listener);
    }
}
