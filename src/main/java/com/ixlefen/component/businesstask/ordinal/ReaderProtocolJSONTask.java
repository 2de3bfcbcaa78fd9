package com.ixlefen.component.businesstask.ordinal;

/** A protocol task whose answer is JSON text. */
public class ReaderProtocolJSONTask extends ReaderProtocolTask {
    public ReaderProtocolJSONTask() {
    }

    public ReaderProtocolJSONTask(NetTaskListener listener) {
        super(listener);
    }

    /** The POST body carrying a text: {"content": text}. */
    protected String wrapJsonData(String content) {
        try {
            return new org.json.JSONObject().put("content", content == null ? "" : content).toString();
        } catch (org.json.JSONException e) {
            return "{}";
        }
    }
}
