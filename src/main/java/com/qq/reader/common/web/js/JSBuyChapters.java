/*
 * A bridge handler that keeps the activity given at construction and exposes choose, which takes a
 * data string from JavaScript.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;

import com.qq.reader.component.offlinewebview.web.core.JsBridge;

public class JSBuyChapters extends JsBridge.JsHandler {

    private Activity activity;

    public JSBuyChapters(Activity activity) {
        this.activity = activity;
    }

    public void choose(String data) {
    }

}
