package com.qq.reader.module.bookstore.qnative.card;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;

import org.json.JSONObject;

/**
 * A card's "more" entry, read from the "more" object of the card's JSON: the text it shows
 * ("name") and the native action (action, actionId, actionTag, controllerTitle) it runs.
 */
public class MoreAction {
    public String text;
    private final NativeAction actionParams;

    public MoreAction(JSONObject more) {
        text = more.optString("name");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACTION", more.optString("action"));
        bundle.putString("KEY_ACTIONID", more.optString("actionId"));
        bundle.putString("KEY_ACTIONTAG", more.optString("actionTag"));
        bundle.putString("LOCAL_STORE_IN_TITLE", more.optString("controllerTitle"));
        actionParams = new NativeAction(bundle);
    }

    public NativeAction getActionParams() {
        return actionParams;
    }

    /** Hands the action's bundle to the listener, which opens what it names. */
    public void doExecute(IEventListener listener) {
        actionParams.execute(listener);
    }
}
