package com.qq.reader.module.qmessage.data.manager;

import com.ixlefen.component.task.ReaderTaskHandler;
import android.util.LongSparseArray;

import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
import com.qq.reader.module.qmessage.data.model.MessageGroupModel;

import java.util.ArrayList;
import java.util.List;

public class MessageNotificationManager extends MessageCommonManager {
    /**
     * Separate list for notification messages, kept apart from the inherited messages.
     */
    private List<MessageBaseModel> notificationMessages = new ArrayList();
    /**
     * Message groups keyed by their long id, with no boxing of keys.
     */
    private LongSparseArray<MessageGroupModel> groupsById = new LongSparseArray();


    /** The folded group of the union type, or null when there is none. */
    public MessageGroupModel getGroupModel(long unionType) {
        return groupsById.get(unionType);
    }

    /** Drops the notification from the lists now and from the message table in the background. */
    @Override
    public void deleteMessage(long msgId) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getMessageId() == msgId) {
                messages.remove(i);
            }
        }
        for (int i = notificationMessages.size() - 1; i >= 0; i--) {
            if (notificationMessages.get(i).getMessageId() == msgId) {
                notificationMessages.remove(i);
            }
        }
        ReaderTaskHandler.getInstance().addTask(new MessageNotificationManager$1(this, msgId));
    }

    /** Drops every message of the union type (and its group) now and from the table in the background. */
    public void deleteByUnionType(long unionType) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getUnionType() == unionType) {
                messages.remove(i);
            }
        }
        for (int i = notificationMessages.size() - 1; i >= 0; i--) {
            if (notificationMessages.get(i).getUnionType() == unionType) {
                notificationMessages.remove(i);
            }
        }
        groupsById.remove(unionType);
        ReaderTaskHandler.getInstance().addTask(new MessageNotificationManager$2(this, unionType));
    }
}
