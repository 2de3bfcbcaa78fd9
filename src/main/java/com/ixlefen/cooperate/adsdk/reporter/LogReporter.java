/*
 * Turns an event name and an optional string map into a log message and sends it through one
 * lazily created reporter that all callers share. The constructor is private, so callers must go
 * through getInstance.
 */
package com.ixlefen.cooperate.adsdk.reporter;

import com.ixlefen.logreporter.YWLogMessage;
import com.ixlefen.logreporter.YWLogReporter;

import java.util.Map;

import org.json.JSONObject;

public class LogReporter {

    private static volatile LogReporter instance = null;
    private YWLogReporter logReporter;

    private LogReporter() {
        logReporter = new YWLogReporter("ad", "1.1.0.17.1");
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance is
     * set, and it keeps other threads from seeing a half-built instance.
     */
    public static LogReporter getInstance() {
        if (instance == null) {
            synchronized (LogReporter.class) {
                if (instance == null) {
                    instance = new LogReporter();
                }
            }
        }
        return instance;
    }

    public void reportEvent(String eventName, Map<String, String> statMap) {
        YWLogMessage message = new YWLogMessage();
        message.eventName = eventName;
        // A null map leaves params unset. If the JSON conversion throws, the trace is printed and
        // the message is still reported, just without params.
        if (statMap != null) {
            try {
                message.params = new JSONObject(statMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        logReporter.report(message);
    }

}
