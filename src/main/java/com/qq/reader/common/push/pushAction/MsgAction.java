/*
 * Base type for push message handlers. It holds the context, the raw push message and the message
 * type, which defaults to notify. Callers should set the type and the push message before
 * handleMessage, since subclasses read msgType directly to choose a branch.
 */
package com.qq.reader.common.push.pushAction;

import android.content.Context;

import com.qq.reader.common.push.PushHandle;
import com.ixlefen.push.message.YWPushMessage;

import org.json.JSONObject;

public abstract class MsgAction {
    public static String TAG = "MsgAction";
    private Context context;
    protected YWPushMessage pushMessage;
    /**
     * msgType has package access so that subclasses in this package can compare it with the
     * PushHandle constants.
     */
    String msgType = PushHandle.MSG_TYPE_NOTIFY;

    public abstract void handleMessage(JSONObject jSONObject);

    public MsgAction(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public void setPushMessage(YWPushMessage yWPushMessage) {
        this.pushMessage = yWPushMessage;
    }
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
