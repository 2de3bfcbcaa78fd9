/*
 * Reports the push data, parses it as JSON, picks an action by its qqaction field, gives that
 * action a message type from the arrival route and the push message, then hands it the parsed
 * object. Both entry points run through handlePassThrough; handlePushData supplies no push
 * message. A missing context, empty or malformed data, or an unknown action ends the call quietly
 * with no action run.
 */
package com.qq.reader.common.push;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.common.push.pushAction.ChapterUpdateAction;
import com.qq.reader.common.push.pushAction.ContentUpdateAction;
import com.qq.reader.common.push.pushAction.MsgAction;
import com.qq.reader.common.push.pushAction.QURLAction;
import com.ixlefen.push.message.YWPushMessage;

import org.json.JSONObject;

/**
 * Dispatches the raw content of a push ({"qqaction": ..., the action's fields}) to its MsgAction.
 * How the push arrived decides what the action may do: a pass-through message is shown by the app
 * (notify), a notification the push service showed only does silent work, a click acts.
 */
public class PushHandle {

    public static final String FROM_NOTIFICATION_SHOWN = "notification_shown";
    public static final String FROM_NOTIFICATION_CLICK = "notification_click";
    public static final String FROM_PASS_THROUGH = "pass_through";

    public static final String MSG_TYPE_NOTIFY = "notify";
    public static final String MSG_TYPE_SILENT = "silent";
    public static final String MSG_TYPE_CLICK = "click";

    public static void handlePushData(Context context, String rawData, String fromType) {
        // No push message object exists on this route, so the action is given null.
        handlePassThrough(context, rawData, fromType, null);
    }

    public static void handlePassThrough(Context context, String rawData, String fromType, YWPushMessage message) {
        if (context == null || TextUtils.isEmpty(rawData)) {
            return;
        }
        // The statistic is sent before parsing, so malformed data is still counted.
        PushStatUtil.reportPushStat(context, rawData, fromType);
        JSONObject json;
        try {
            json = new JSONObject(rawData);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // optString yields an empty string when the key is missing, so createAction never switches
        // on null; the empty value falls to the default case and returns null.
        MsgAction action = createAction(context, json.optString("qqaction"));
        if (action == null) {
            return;
        }
        if (FROM_NOTIFICATION_CLICK.equals(fromType)) {
            action.setMsgType(MSG_TYPE_CLICK);
        } else if (FROM_NOTIFICATION_SHOWN.equals(fromType)) {
            action.setMsgType(MSG_TYPE_SILENT);
        } else {
            action.setMsgType(MSG_TYPE_NOTIFY);
        }
        action.setPushMessage(message);
        action.handleMessage(json);
    }

    private static MsgAction createAction(Context context, String qqaction) {
        switch (qqaction) {
            case "bookupdate":
                return new ChapterUpdateAction(context);
            case "contentupdate":
                return new ContentUpdateAction(context);
            case "qurl":
                return new QURLAction(context);
            default:
                return null;
        }
    }
}
