package com.qq.reader.common.web.js;

import android.os.Handler;
import android.os.Message;

import com.qq.reader.component.offlinewebview.web.core.JsBridge;

/**
 * The "JSAdv" handler of an ad window's page: the page closes the window or hands a message to
 * the window's callback.
 */
public class JSAdv extends JsBridge.JsHandler {
    /** Message the window's handler takes as "close the window". */
    public static final int MSG_CLOSE = 300023;

    private final Handler handler;
    private Handler.Callback callback;

    public JSAdv(Handler handler) {
        this.handler = handler;
    }

    public void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }

    public void close() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_CLOSE);
        }
    }

    /** what: the message number the window's callback knows, as decimal text; obj: the page's data. */
    public void sendMessage(String what, String obj) {
        if (callback == null) {
            return;
        }
        try {
            Message msg = Message.obtain();
            msg.what = Integer.parseInt(what);
            msg.obj = obj;
            callback.handleMessage(msg);
        } catch (NumberFormatException ignored) {
        }
    }
}
