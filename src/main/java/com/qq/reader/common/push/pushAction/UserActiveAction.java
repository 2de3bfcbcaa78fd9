/*
 * Push handler for user-activity messages. Its constructor gives a null context, so getContext()
 * returns null here.
 */
package com.qq.reader.common.push.pushAction;

import org.json.JSONObject;

public class UserActiveAction extends MsgAction {

    @Override
    public void handleMessage(JSONObject jSONObject) {
        if (jSONObject != null) {
            jSONObject.optString("showurl");
            jSONObject.optString("qurl");
        }
    }

    protected UserActiveAction() {
        super(null);
    }
}
