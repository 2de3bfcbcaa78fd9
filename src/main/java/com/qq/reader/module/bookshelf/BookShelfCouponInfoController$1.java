/*
 * Passes each non-empty network response body to the owning controller as JSON, along with this
 * listener's source string and handler, and only logs connection failures.
 */
package com.qq.reader.module.bookshelf;

import android.text.TextUtils;

import com.qq.reader.common.log.QRLogger;
import com.tencent.util.WeakReferenceHandler;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

class BookShelfCouponInfoController$1 implements ReaderJSONNetTaskListener {
    String source;
    WeakReferenceHandler handler;
    BookShelfCouponInfoController owner;

    @Override
    public void onConnectionError(ReaderProtocolTask readerprotocoltask, Exception exception) {
        QRLogger.a(exception.getMessage());
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask readerprotocoltask, String s, long l) {
        QRLogger.c(s);
        // An empty or null body is only logged, so nothing is parsed and the handler gets no
        // message.
        if (!TextUtils.isEmpty(s)) {
            JSONObject mJsonObj = null;
            try {
                mJsonObj = new JSONObject(s);
                owner.parseCouponResponse(mJsonObj, source, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
