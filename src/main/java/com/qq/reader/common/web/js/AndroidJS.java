/*
 * Passes a page action string from the JavaScript bridge on to the handler given at construction,
 * and drops it when that handler is null.
 */
package com.qq.reader.common.web.js;

import com.qq.reader.common.web.IWebPageActionHandle;
import com.qq.reader.component.offlinewebview.web.core.JsBridge;

public class AndroidJS extends JsBridge.JsHandler {
    private IWebPageActionHandle actionHandle;

    public AndroidJS(IWebPageActionHandle actionHandle) {
        this.actionHandle = actionHandle;
    }

    public void pageAction(String action) {
        if (actionHandle != null) {
            actionHandle.doPageAction(action);
        }
    }
}
