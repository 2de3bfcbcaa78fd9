/*
 * Receives the push SDK's message callbacks and turns each one into app handling. a passes a
 * message's rawContent to PushHandle as pass-through data. b records a shown notification and
 * hands rawContent over. c records a click, hands rawContent over and reports the message id and
 * spec map. rawContent is read from the JSON in the message's extra, and an empty or unreadable
 * value stops the handoff.
 */
package com.qq.reader.common.push.platform.ywpush;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.common.push.PushHandle;
import com.qq.reader.common.push.common.YWPushLogger;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.push.YWPushSDK;
import com.ixlefen.push.callback.YWPushCallback;
import com.ixlefen.push.message.YWPushMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YWPushMsgCallback implements YWPushCallback {
    @Override
    public void a(Context context, YWPushMessage ywPushMessage) { //onPassThrough
        if (ywPushMessage != null) {
            YWPushLogger.logDebug("YWPushMsgCallback", "onPassThrough: " + ywPushMessage);
              // extractRawContent returns "" for an empty or non-JSON extra and for a missing key,
              // so such messages reach no handler.
              String rawData = extractRawContent(ywPushMessage.getExtra());
            if (!TextUtils.isEmpty(rawData)){
                // The whole message goes along as well, unlike the other two paths.
                PushHandle.handlePassThrough(context, rawData, PushHandle.FROM_PASS_THROUGH, ywPushMessage);
            }
        }
    }

    @Override
    public void b(Context context, YWPushMessage ywPushMessage) { //onNotificationShowed
        if (ywPushMessage != null) {
            Map<String, String> map = new HashMap<>();
            map.put("qimei", YWPushSDK.getQimei());
            // The shown record is sent before the payload is checked, so it also counts messages
            // that have no rawContent.
            RDM.stat("ywpush_notification_shown", map, context);
            YWPushLogger.logDebug("YWPushMsgCallback", "onNotificationShowed: " + ywPushMessage);
            String rawData = extractRawContent(ywPushMessage.getExtra());
            if (!TextUtils.isEmpty(rawData)){
                PushHandle.handlePushData(context, rawData, PushHandle.FROM_NOTIFICATION_SHOWN);
            }
        }
    }

    @Override
    public void c(Context context, YWPushMessage ywPushMessage) { // onClick
        if (ywPushMessage != null) {
            YWPushLogger.logDebug("YWPushMsgCallback", "onNotificationClicked: " + ywPushMessage);
            //统计回调
            Map<String, String> map = new HashMap<>();
            map.put("qimei", YWPushSDK.getQimei());
            RDM.stat("ywpush_notification_clicked", map, context);

            JSONObject pushData = null;
            try {
                // A null or non-JSON extra throws and is swallowed, which leaves pushData null;
                // the click record above has already been sent.
                pushData = new JSONObject(ywPushMessage.getExtra());
            } catch (Exception ignore) {
            }
            if (pushData == null) {//异常
                YWPushLogger.logError("onNotificationClicked", "pushData is null");
                // Returning here also skips event_P91.
                return;
            }
            Logger.i("YWPushMsgCallback","pushData = "+pushData);
            String rawData = pushData.optString("rawContent");
            if (!TextUtils.isEmpty(rawData)){
                PushHandle.handlePushData(context, rawData, PushHandle.FROM_NOTIFICATION_CLICK);
            }

            Map<String, String> dm = new HashMap<>();
            // Missing keys give empty strings. For example, extra {"mc_msgid":"7"} reports pushId
            // "7" and an empty specMap, even though rawContent is empty.
            dm.put("pushId", pushData.optString("mc_msgid"));
            dm.put("specMap", pushData.optString("specMap"));
            RDM.stat("event_P91", dm, context);
        }
    }

    private String extractRawContent(String extra) {
        if (TextUtils.isEmpty(extra)){
            return "";
        }
        String rawContent = "";
        try {
            JSONObject jsonObject = new JSONObject(extra);
            rawContent = jsonObject.optString("rawContent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawContent;
    }
}
