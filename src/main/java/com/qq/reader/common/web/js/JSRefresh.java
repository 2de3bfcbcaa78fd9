/*
 * Handles a refresh request from the H5 page by passing its JSON string, unchanged, to the
 * callback given at construction.
 */
package com.qq.reader.common.web.js;

import com.qq.reader.component.offlinewebview.web.core.JsBridge;

public class JSRefresh extends JsBridge.JsHandler {
    private RefreshCallback callback;

    public JSRefresh(RefreshCallback callback) {
        this.callback = callback;
    }

    /**
     * 刷新页面的回调
     */
    public interface RefreshCallback {
        public void onRefresh(String json);
    }

    /**
     * 设置刷新回调
     * @param json 原样交给回调处理
     */
    public void setRefreshCallback(String json) {
        // If either the json or the callback is null, the call does nothing.
        if (null != json && null != callback) {
            callback.onRefresh(json);
        }
    }
}
