/*
 * POST gzip JSON task that can be tied to a native page. When headers are refreshed, the parent's
 * headers are applied first and then the page's headers are copied over them, so the page's values
 * win on any shared key.
 */
package com.qq.reader.common.readertask.ordinal;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolPostGzipJSONTask;

import java.util.HashMap;
import java.util.Map;

public class ReaderProtocolPagePostGzipJSONTask extends ReaderProtocolPostGzipJSONTask {
    /**
     * Optional page; while it is null, only the parent's headers are used.
     */
    private NativeBasePage mPage;

    public ReaderProtocolPagePostGzipJSONTask(ReaderJSONNetTaskListener taskNetTaskListener) {
        super(taskNetTaskListener);
    }

    public ReaderProtocolPagePostGzipJSONTask() {
    }

    @Override
    protected void refreshHeader(HashMap<String, String> headermap) {
        super.refreshHeader(headermap);
        if (this.mPage != null) {
            HashMap<String, String> header = this.mPage.getHeaders();
            // Null or empty page headers leave the map exactly as the parent filled it.
            if (header != null && header.size() > 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    headermap.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * The page is read only in refreshHeader, so it takes effect at the next header refresh.
     */
    public void setPage(NativeBasePage page) {
        this.mPage = page;
    }
}
