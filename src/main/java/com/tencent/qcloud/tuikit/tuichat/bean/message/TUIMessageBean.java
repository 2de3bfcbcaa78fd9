package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

import java.io.Serializable;

/**
 * One chat message: who sent it, when (seconds), the text the user selected in it, and the parsed
 * IM message. Each message type parses its payload in onProcessMessage.
 */
public abstract class TUIMessageBean implements Serializable {
    private transient V2TIMMessage v2TIMMessage;
    private String sender;
    private String userDisplayName;
    private boolean self;
    private long messageTime;
    private String selectText;

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }

    public void setCommonAttribute(V2TIMMessage message) {
        this.v2TIMMessage = message;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    /**
     * The selected part of the message, or the whole display text when nothing was selected.
     */
    public String getSelectText() {
        return selectText != null ? selectText : onGetDisplayString();
    }

    public void setSelectText(String selectText) {
        this.selectText = selectText;
    }

    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return null;
    }

    public abstract String onGetDisplayString();

    public abstract void onProcessMessage(V2TIMMessage message);
}
