package com.qq.reader.module.qmessage.data.manager;

import com.qq.reader.module.qmessage.data.model.MessageBaseModel;

import java.util.ArrayList;
import java.util.List;

public class MessageCommonManager {
    /**
     * Shared message list, visible to subclasses.
     */
    protected List<MessageBaseModel> messages = new ArrayList();
}
