/*
 * Base of a reply's quote: it keeps the quoted message, and subclasses extend
 * onProcessReplyQuoteBean to pull out what they display.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.io.Serializable;

/**
 * What a reply shows of the message it quotes.
 */
public class TUIReplyQuoteBean implements Serializable {
    /**
     * Set only by onProcessReplyQuoteBean and null until then.
     */
    protected TUIMessageBean messageBean;

    public void onProcessReplyQuoteBean(TUIMessageBean messageBean) {
        this.messageBean = messageBean;
    }

    public TUIMessageBean getMessageBean() {
        return messageBean;
    }
}
