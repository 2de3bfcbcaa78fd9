package com.qq.reader.module.qmessage.data.manager;

import com.ixlefen.component.task.ReaderTaskHandler;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;

import java.util.ArrayList;
import java.util.List;

public class MessageCommonManager {
    /**
     * Shared message list, visible to subclasses.
     */
    protected List<MessageBaseModel> messages = new ArrayList();

    /** Drops the message from the list now and from the message table in the background. */
    public void deleteMessage(long msgId) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getMessageId() == msgId) {
                messages.remove(i);
            }
        }
        ReaderTaskHandler.getInstance().addTask(new MessageCommonManager$1(this, msgId));
    }
}
