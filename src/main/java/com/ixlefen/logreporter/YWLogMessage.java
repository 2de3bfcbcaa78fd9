package com.ixlefen.logreporter;

import org.json.JSONObject;

/** One event for YWLogReporter: name, free content, a number, success flag, params and sampling rate. */
public class YWLogMessage {
    public String eventName = "";
    public String customContent = "";
    public long customNumberValue;
    public boolean success = true;
    public JSONObject params;
    /** Report one in samplingRate events; 1 or less reports all. */
    public int samplingRate = 1;
    public boolean immediate;

    @Override
    public String toString() {
        return "YWLogMessage{eventName=" + eventName + ", customContent=" + customContent
                + ", customNumberValue=" + customNumberValue + ", success=" + success
                + ", params=" + params + ", samplingRate=" + samplingRate + "}";
    }
}
