package com.qq.reader.module.qmessage.data;

import com.ixlefen.component.task.ordinal.ReaderDBTask;

/** Marks one stored message as read, off the main thread. */
public class MessageSetReadTask extends ReaderDBTask {
    private final long messageId;

    public MessageSetReadTask(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public void run() {
        super.run();
        MessageDBHandler.getInstance().setRead(messageId);
    }
}
