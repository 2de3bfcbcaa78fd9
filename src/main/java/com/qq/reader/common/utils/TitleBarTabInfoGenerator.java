package com.qq.reader.common.utils;

import android.os.Bundle;

import com.qq.reader.common.Init;
import com.qq.reader.component.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The tab bars (title, action tags) of the ranked second-level pages, by page type: the fixed ones
 * ship as assets "tabinfo/&lt;type&gt;.json", the others are built from the tabs the caller passes.
 */
public class TitleBarTabInfoGenerator {
    private static final String TAG = "TitleBarTabInfoGenerator";
    private static volatile TitleBarTabInfoGenerator instance;

    public static TitleBarTabInfoGenerator getInstance() {
        if (instance == null) {
            synchronized (TitleBarTabInfoGenerator.class) {
                if (instance == null) {
                    instance = new TitleBarTabInfoGenerator();
                }
            }
        }
        return instance;
    }

    /** The tab info JSON of the page type; "{}" (no tabs) when the app ships none for it. */
    public String getTabInfo(int type) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Init.applicationContext.getAssets().open("tabinfo/" + type + ".json"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            Logger.w(TAG, "no tab info for type " + type + ": " + e.getMessage());
            return "{}";
        }
        return sb.toString();
    }

    public String getTabInfoJson(int type) {
        return getTabInfo(type);
    }

    /**
     * Tab info of the page type built from the bundle: "title" and "tabColumnId" (parallel string
     * arrays) become the action tags; "cId" and "tabId" go along as the page's category and tab.
     */
    public String generateTabInfo(int type, Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        JSONArray tags = new JSONArray();
        if (bundle != null) {
            String[] titles = bundle.getStringArray("title");
            String[] columnIds = bundle.getStringArray("tabColumnId");
            if (titles != null) {
                for (int i = 0; i < titles.length; i++) {
                    JSONObject tag = new JSONObject();
                    tag.put("title", titles[i]);
                    tag.put("index", String.valueOf(i));
                    if (columnIds != null && i < columnIds.length) {
                        tag.put("columnId", columnIds[i]);
                    }
                    tags.put(tag);
                }
            }
            json.put("cId", bundle.getString("cId", ""));
            json.put("tabId", bundle.getString("tabId", "-1"));
        }
        json.put("actionTag", tags);
        return json.toString();
    }
}
