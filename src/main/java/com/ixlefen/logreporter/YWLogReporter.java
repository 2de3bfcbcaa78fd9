/*
 * Reports named events of one module to RDM statistics. Every overload builds a YWLogMessage and
 * ends in report(YWLogMessage), which samples the message, flattens module, version, content,
 * number and the message's JSON params into a string map, and calls RDM.stat under the name
 * module_eventName with the app context from Init. The static overloads make a fresh reporter for
 * each call.
 */
package com.ixlefen.logreporter;

import com.ixlefen.component.rdm.RDM;
import com.qq.reader.common.Init;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Event reporter of a module (name and version): each event goes to the app's statistics (RDM)
 * under "module_eventName", with the module, version, content, number and params as values.
 */
public class YWLogReporter {
    private static final Random RANDOM = new Random();
    private final String module;
    private final String version;

    public YWLogReporter(String module, String version) {
        this.module = module;
        this.version = version;
    }

    public void report(String eventName) {
        YWLogMessage message = new YWLogMessage();
        message.eventName = eventName;
        report(message);
    }

    public void report(String eventName, String customContent, long customNumberValue, JSONObject params,
                       boolean immediate, int samplingRate) {
        YWLogMessage message = new YWLogMessage();
        message.eventName = eventName;
        message.customContent = customContent;
        message.customNumberValue = customNumberValue;
        message.params = params;
        message.immediate = immediate;
        message.samplingRate = samplingRate;
        report(message);
    }

    public void report(YWLogMessage message) {
        // A null message is dropped. Sampling: with a samplingRate n above 1, nextInt(n) is 0 for
        // about one call in n, so for n = 4 about a quarter of the events are kept; rates of 1, 0
        // or below keep all of them.
        if (message == null || (message.samplingRate > 1 && RANDOM.nextInt(message.samplingRate) != 0)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("module", module);
        map.put("version", version);
        // Null content is sent as an empty string; the number is always sent, as 0 when unset.
        map.put("content", message.customContent == null ? "" : message.customContent);
        map.put("value", String.valueOf(message.customNumberValue));
        if (message.params != null) {
            // Params are copied after the fixed keys, so a param named module, version, content or
            // value overwrites that entry; each value is read through optString.
            for (Iterator<String> keys = message.params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, message.params.optString(key));
            }
        }
        RDM.stat(module + "_" + message.eventName, message.success, message.customNumberValue, 0, map,
                message.immediate, false, Init.applicationContext);
    }

    public static void report(String module, String version, String eventName, String customContent) {
        new YWLogReporter(module, version).report(eventName, customContent, 0, null, false, 1);
    }

    public static void report(String module, String version, String eventName, String customContent,
                              long customNumberValue, JSONObject params, boolean immediate, int samplingRate) {
        new YWLogReporter(module, version).report(eventName, customContent, customNumberValue, params, immediate, samplingRate);
    }
}
