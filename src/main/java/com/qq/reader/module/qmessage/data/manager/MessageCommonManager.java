package com.qq.reader.module.qmessage.data.manager;

import com.ixlefen.component.task.ReaderTaskHandler;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageCommonManager {
    /**
     * Shared message list, visible to subclasses.
     */
    protected List<MessageBaseModel> messages = new ArrayList();

    /** Takes the tab's messages (newest first) as its rows. */
    public void setCards(List<MessageBaseModel> cards) {
        messages = new ArrayList<>(cards);
    }

    /** The rows the list shows. */
    public List<MessageBaseModel> getMessages() {
        return messages;
    }

    /** How many messages the tab holds. */
    public int getCount() {
        return messages.size();
    }

    /** How many of the tab's messages are not read yet: the number on its tab. */
    public int getRedTipCount() {
        int n = 0;
        for (MessageBaseModel m : messages) {
            if (m.isUnread()) {
                n++;
            }
        }
        return n;
    }

    /** A message that was read in the manager this one replaces stays read here. */
    public void inheritState(MessageCommonManager old) {
        if (old == null) {
            return;
        }
        Set<Long> read = new HashSet<>();
        for (MessageBaseModel m : old.messages) {
            if (!m.isUnread()) {
                read.add(m.getMessageId());
            }
        }
        for (MessageBaseModel m : messages) {
            if (read.contains(m.getMessageId())) {
                m.setRead(true);
            }
        }
    }

    /** The tab's messages of the union type are read now (their page has been seen). */
    public void updateState(long unionType, int type) {
        for (MessageBaseModel m : messages) {
            if (m.getUnionType() == unionType && m.getType() == type) {
                m.setRead(true);
            }
        }
    }

    /** Drops the message from the list now and from the message table in the background. */
    public void deleteMessage(long msgId) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getMessageId() == msgId) {
                messages.remove(i);
            }
        }
        ReaderTaskHandler.getInstance().addTask(new CommonMessageDeleteTask(this, msgId));
    }
}
