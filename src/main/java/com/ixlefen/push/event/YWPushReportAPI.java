/*
 * Reports that a push message was shown or clicked. It posts a task to ReportManager's event
 * thread, and that task hands the event id, the message and its id to LogReport.
 */
package com.ixlefen.push.event;

import com.ixlefen.push.event.report.ReportManager;
import com.ixlefen.push.logreport.LogReport;
import com.ixlefen.push.message.YWPushMessage;

import java.util.HashMap;

/** 上报推送消息的展示与点击，在事件线程上运行。 */
public class YWPushReportAPI {

    public static void reportEvent(final YWPushMessage message, final YWPushEventType type) {
        // A null message or type is dropped without any report.
        if (message == null || type == null) {
            return;
        }
        ReportManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                // msgId is left out of the map rather than stored as null.
                if (message.getMsgId() != null) {
                    params.put("msgId", message.getMsgId());
                }
                LogReport.reportSuccess(type.getEventId(), message, params);
            }
        });
    }
}
