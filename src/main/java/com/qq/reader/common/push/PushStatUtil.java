/*
 * Carries push statistics through the app and reports them. The stat and action strings travel as
 * Intent extras under qr_push_stat and qr_push_action and are read back into a map, or they are
 * taken from a push payload's qqaction and pushstat fields. reportPushStat picks an RDM event name
 * from the push's source, parses the payload into that map and passes both to RDM.stat.
 */
package com.qq.reader.common.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushStatUtil {

    /**
     * 为 Intent 添加push的统计数据
     */
    public static void putStatExtras(Intent intent, String pushstat, String action) {
        if (intent != null) {
            intent.putExtra("qr_push_stat", pushstat);
            intent.putExtra("qr_push_action", action);
        }
    }

    /**
     * 获取Intent内的push的统计数据
     */
    public static Map<String, String> getStatExtras(Intent intent) {
        // Only non-empty extras become map entries, so a null intent or an intent without these
        // extras gives an empty map.
        Map<String, String> extra = new HashMap<>();
        if (intent != null) {
            try {
                String pushStat = intent.getStringExtra("qr_push_stat");
                if (!TextUtils.isEmpty(pushStat)) {
                    extra.put("qr_push_stat", pushStat);
                }
                String pushAction = intent.getStringExtra("qr_push_action");
                if (!TextUtils.isEmpty(pushAction)) {
                    extra.put("qr_push_action", pushAction);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If reading the extras throws, the stat is replaced with a fixed error marker so
                // the report still shows the failure.
                extra.put("qr_push_stat", "stat_push_error");
            }
        }
        return extra;
    }

    /**
     * 解析push的统计数据
     */
    public static Map<String, String> parseStatFromJson(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        try {
            // The action is set even when qqaction is absent, as an empty string; a null object
            // throws here, and the map stays empty.
            String action = object.optString("qqaction", "");
            map.put("qr_push_action", action);
            if (object.has("pushstat")) {
                map.put("qr_push_stat", object.optString("pushstat"));
            } else {
                // Here pushstat is absent, so optString gives "" and a bookupdate push still gets
                // qr_push_stat with an empty value; other actions get no stat key.
                if ("bookupdate".equals(action)) {
                    map.put("qr_push_stat", object.optString("pushstat"));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 上报 push 状态
     */
    public static void reportPushStat(Context ctx, String content, String fromtype) {
        try {
            String rdmEventName = "";
            // Shown and pass-through pushes share the push_arrive_through event; an unknown
            // fromtype leaves the name empty, and the report is still sent.
            if (PushHandle.FROM_NOTIFICATION_SHOWN.equals(fromtype)) {
                // 通知展示到任务栏上报
                rdmEventName = "push_arrive_through";
            } else if (PushHandle.FROM_NOTIFICATION_CLICK.equals(fromtype)) {
                // 点击通知上报
                rdmEventName = "push_do_click";
            } else if (PushHandle.FROM_PASS_THROUGH.equals(fromtype)) {
                // 透传到达上报
                rdmEventName = "push_arrive_through";
            }
            // Content that is not JSON throws here and is caught below, so nothing is reported.
            JSONObject object = new JSONObject(content);
            Map<String, String> dm = parseStatFromJson(object);
            reportStat(ctx, rdmEventName, dm);
        } catch (Exception e) {
            //解析出错直接退出
            e.printStackTrace();
        }
    }

    /**
     * rdm进行数据上报
     */
    public static void reportStat(Context ctx, String eventName, Map<String, String> eventDetail) {
        RDM.stat(eventName, eventDetail, ctx);
    }

}
