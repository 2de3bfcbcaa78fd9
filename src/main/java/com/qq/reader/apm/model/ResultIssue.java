/*
 * Snapshots a Matrix Issue together with the app's package name, version name and the time of
 * creation, and turns it into JSON for reporting and logging. Both string forms are built from
 * toJson.
 */
package com.qq.reader.apm.model;

import android.content.Context;

import com.qq.reader.apm.info.AppInfo;
import com.tencent.matrix.report.Issue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An issue a Matrix plugin reported, with the app it happened in, ready to log and to report.
 */
public class ResultIssue {
    private final String tag;
    private final int type;
    private final String key;
    private final JSONObject content;
    private final String packageName;
    private final String versionName;
    private final long time;

    public ResultIssue(Context context, Issue issue) {
        this.tag = issue.getTag();
        this.type = issue.getType();
        this.key = issue.getKey();
        this.content = issue.getContent();
        this.packageName = AppInfo.getPackageName(context);
        this.versionName = AppInfo.getVersionName(context);
        // The time this object was created, not the time the issue itself was raised.
        this.time = System.currentTimeMillis();
    }

    public String getTag() {
        return tag;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("tag", tag);
            json.put("type", type);
            json.put("key", key);
            json.put("content", content);
            json.put("packageName", packageName);
            json.put("versionName", versionName);
            // Read from AppInfo each time toJson runs, so it reflects the channel at serialisation
            // time.
            json.put("channelId", AppInfo.channelId);
            json.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Same fields as toJsonString, indented, for the debug log.
     */
    public String toLogString() {
        try {
            // Indents by 2 spaces; if that fails, the compact form is returned instead.
            return toJson().toString(2);
        } catch (JSONException e) {
            return toJsonString();
        }
    }
}
