// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.report;

import com.tencent.matrix.plugin.Plugin;

import org.json.JSONObject;

public class Issue {
    /**
     * Type and key are never set in this stub, so type stays 0 and key null; Matrix's Issue has
     * setType and setKey.
     */
    private int type;
    private String tag;
    private String key;
    private JSONObject content;
    private Plugin plugin;

    public Issue() { }
    public Issue(JSONObject content) { this.content = content; }

    public int getType() { return type; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public String getKey() { return key; }
    public JSONObject getContent() { return content; }
    public void setContent(JSONObject content) { this.content = content; }
    public void setPlugin(Plugin plugin) { this.plugin = plugin; }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("tag", tag);
            json.put("type", type);
            json.put("key", key);
            json.put("content", content);
        } catch (org.json.JSONException ignored) {
        }
        return json;
    }

    public String toLogString() { return toJson().toString(); }

    @Override
    public String toString() { return toLogString(); }
}
