/*
 * Network task for a paragraph note list page. It is sent as POST with content type
 * application/json and an empty JSON object as the body.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.module.bookstore.qnative.net.NativeDataProtocolTask;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import org.json.JSONObject;

public class ParagraphNoteListPageTask extends NativeDataProtocolTask {
    private static final String TAG = "ParagraphNoteListPageTask";
    /**
     * Stays 1 until setPageIndex is called.
     */
    private int pageIndex = 1;

    @Override
    protected String getRequestContent() {
        // Always yields the text {}, because no fields are put into the object.
        return new JSONObject().toString();
    }

    @Override
    public String getContentType() {
        // Declares the body as JSON to match the object serialized in getRequestContent.
        return "application/json";
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public void setPage(NativeBasePage nativeBasePage) {
        super.setPage(nativeBasePage);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
