/*
 * Adapts a request description object to the reader's synchronous protocol task: the URL is copied
 * once at construction, while headers, content type, body and method are read from the description
 * each time the task asks for them.
 */
package com.qq.reader.pageframe.task;

import android.text.TextUtils;

import com.ixlefen.component.businesstask.ordinal.ReaderSyncProtocolTask;
import com.ixlefen.reader.zebra.inter.INetQuestParams;

import java.util.HashMap;

/**
 * 为 ZebraSyncProtocolTask 添加请求参数
 */
public class ZebraSyncProtocolTask extends ReaderSyncProtocolTask {

    private final INetQuestParams questParams;

    public ZebraSyncProtocolTask(INetQuestParams questParams) {
        this.questParams = questParams;
        mUrl = this.questParams.getUrl();
    }

    @Override
    public HashMap<String, String> getRequestHeaders() {
        // Extra headers are merged into the inherited map before the parent builds its result; an
        // entry with an existing key replaces the earlier value.
        if (this.questParams.getHeaders() != null) {
            mHeaders.putAll(this.questParams.getHeaders());
        }
        return super.getRequestHeaders();
    }

    @Override
    public String getContentType() {
        return this.questParams.getContentType();
    }

    @Override
    public byte[] getRequestBytes() {
        // Returns null when the body is empty or cannot be encoded, so no body bytes are supplied
        // in those cases.
        try {
            String postBody = this.questParams.getBody();
            if (!TextUtils.isEmpty(postBody)) {
                return postBody.getBytes("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getRequestMethod() {
        return this.questParams.getMethod();
    }
}
