/*
 * Receives a type string from the JavaScript bridge, parses it to an int, and passes that with the
 * stored activity to JumpActivityUtil.S.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.offlinewebview.web.core.JsBridge;

public class JSBookList extends JsBridge.JsHandler {

    private Activity activity;

    public JSBookList(Activity activity) {
        this.activity = activity;
    }

    public void createBookList(String type) {
        // A null or non-numeric type leaves t at 0, so the call below still runs, with 0. A type
        // of "12" gives 12.
        int t = 0;
        try {
            t = Integer.valueOf(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        JumpActivityUtil.S(activity, t, null, true);
    }
}
