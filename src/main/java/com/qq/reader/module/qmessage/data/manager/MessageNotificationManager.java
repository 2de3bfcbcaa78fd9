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


    /**
     * Takes the tab's messages (newest first): those of a union type fold into one group row, at
     * the place of the group's newest message; a group is unread while one of its messages is.
     */
    @Override
    public void setCards(List<MessageBaseModel> cards) {
        messages = new ArrayList<>();
        notificationMessages = new ArrayList<>(cards);
        groupsById.clear();
        for (MessageBaseModel m : cards) {
            long unionType = m.getUnionType();
            if (unionType == 0) {
                messages.add(m);
                continue;
            }
            MessageGroupModel group = groupsById.get(unionType);
            if (group == null) {
                group = new MessageGroupModel();
                group.setMessageId(m.getMessageId());
                group.setType(m.getType());
                group.setUnionType(unionType);
                group.setCreateTime(m.getCreateTime());
                group.setTime(m.getTime());
                group.setRead(true);
                groupsById.put(unionType, group);
                messages.add(group);
            }
            group.add(m);
            if (m.isUnread()) {
                group.setRead(false);
            }
        }
    }

    /** How many notifications the tab holds, the folded ones counted one by one. */
    @Override
    public int getCount() {
        return notificationMessages.size();
    }

    /** How many notifications are not read yet, the folded ones counted one by one. */
    @Override
    public int getRedTipCount() {
        int n = 0;
        for (MessageBaseModel m : notificationMessages) {
            if (m.isUnread()) {
                n++;
            }
        }
        return n;
    }

    /** A notification read in the manager this one replaces stays read here, and so does its group. */
    @Override
    public void inheritState(MessageCommonManager old) {
        if (!(old instanceof MessageNotificationManager)) {
            super.inheritState(old);
            return;
        }
        MessageNotificationManager oldManager = (MessageNotificationManager) old;
        for (MessageBaseModel m : notificationMessages) {
            for (MessageBaseModel o : oldManager.notificationMessages) {
                if (o.getMessageId() == m.getMessageId() && !o.isUnread()) {
                    m.setRead(true);
                }
            }
        }
        for (int i = 0; i < groupsById.size(); i++) {
            MessageGroupModel group = groupsById.valueAt(i);
            if (group.getNewCount() == 0) {
                group.setRead(true);
            }
        }
    }

    /** The union type's notifications and its group are read now (its page has been seen). */
    @Override
    public void updateState(long unionType, int type) {
        super.updateState(unionType, type);
        for (MessageBaseModel m : notificationMessages) {
            if (m.getUnionType() == unionType && m.getType() == type) {
                m.setRead(true);
            }
        }
    }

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
        setCards(notificationMessages);
        ReaderTaskHandler.getInstance().addTask(new NotificationMessageDeleteTask(this, msgId));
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
        ReaderTaskHandler.getInstance().addTask(new UnionTypeMessagesDeleteTask(this, unionType));
    }
}
