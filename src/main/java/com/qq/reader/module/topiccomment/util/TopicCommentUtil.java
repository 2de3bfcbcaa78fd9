package com.qq.reader.module.topiccomment.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.common.Init;

import org.json.JSONArray;
import org.json.JSONObject;

/** Helpers of the topic (aggregated topic) pages: names, links and the recently chosen topics. */
public class TopicCommentUtil {
    private static final String PREFS = "topic_comment";
    private static final String KEY_RECENT = "recent_topics";
    private static final int MAX_RECENT = 10;

    private TopicCommentUtil() {
    }

    /** A topic name as it is shown: "#name#". */
    public static String wrapWithHash(String name) {
        return "#" + (name == null ? "" : name) + "#";
    }

    /** The qurl of a topic's detail page, opened from the given origin. */
    public static String buildTopicUrl(String topicId, int origin) {
        return "uniteqqreader://nativepage/aggtopic/detail?tid=" + topicId + "&fromorigin=" + origin;
    }

    /** The url with the origin it is opened from added as "fromorigin". */
    public static String appendOrigin(String url, int origin) {
        if (url == null) {
            return null;
        }
        return url + (url.contains("?") ? "&" : "?") + "fromorigin=" + origin;
    }

    /** Puts the topic first in the list of recently chosen topics (name and id), keeping the last ten. */
    public static void saveRecentTopic(String name, long id) {
        Context context = Init.applicationContext;
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray old = new JSONArray(prefs.getString(KEY_RECENT, "[]"));
            JSONArray list = new JSONArray();
            list.put(new JSONObject().put("id", id).put("name", name));
            for (int i = 0; i < old.length() && list.length() < MAX_RECENT; i++) {
                JSONObject item = old.optJSONObject(i);
                if (item != null && item.optLong("id") != id) {
                    list.put(item);
                }
            }
            prefs.edit().putString(KEY_RECENT, list.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
