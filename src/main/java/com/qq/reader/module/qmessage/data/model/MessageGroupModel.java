package com.qq.reader.module.qmessage.data.model;

import java.util.ArrayList;
import java.util.List;

/** The messages of one union type folded into a single row; its second page lists them. */
public class MessageGroupModel extends MessageBaseModel {
    private final List<MessageBaseModel> items = new ArrayList<>();

    public List<MessageBaseModel> getItems() {
        return items;
    }

    public void add(MessageBaseModel model) {
        if (model != null) {
            items.add(model);
        }
    }

    public int getCount() {
        return items.size();
    }

    /** How many of the folded messages are not read yet. */
    public int getNewCount() {
        int n = 0;
        for (MessageBaseModel m : items) {
            if (m.isUnread()) {
                n++;
            }
        }
        return n;
    }

    /** The message the group's row shows: the first of the group (the newest). */
    public MessageBaseModel getDisplayModel() {
        return items.isEmpty() ? null : items.get(0);
    }

    public void release() {
        items.clear();
    }
}
