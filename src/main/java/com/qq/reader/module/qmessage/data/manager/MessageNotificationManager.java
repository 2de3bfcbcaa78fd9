package com.qq.reader.module.qmessage.data.manager;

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

}
