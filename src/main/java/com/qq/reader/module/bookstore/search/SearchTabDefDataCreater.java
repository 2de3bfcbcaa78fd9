/*
 * create and getTabInfo both delegate to createFromAssets. It reads the asset as UTF-8 text,
 * parses each action object with its tags, then lets a given "tag" array replace the last action's
 * tags. Any exception is logged and the info built up to that point is returned, so callers always
 * get a non-null SearchTabInfo.
 */
package com.qq.reader.module.bookstore.search;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Makes the tab bar's SearchTabInfo from a tab file of the app's assets ({"type": .., "actions":
 * [{"id", "name", "value", "type", "selected", "tags": [{"id", "name", "value", "keyword",
 * "selected"}]}]}); the tags a page or the server gives ({"tag": [{"id", "keyword"}]}) become the
 * tags of the last action, the bar's select tab.
 */
public class SearchTabDefDataCreater {
    private static final String TAG = "SearchTabDefDataCreater";

    /**
     * Same result as createFromAssets with the same arguments.
     */
    public static SearchTabInfo create(JSONObject tags, String assetPath) {
        return createFromAssets(tags, assetPath);
    }

    public static SearchTabInfo getTabInfo(JSONObject tags, String assetPath) {
        return createFromAssets(tags, assetPath);
    }

    /** An asset that is missing or unreadable gives a tab info without actions. */
    public static SearchTabInfo createFromAssets(JSONObject tags, String assetPath) {
        SearchTabInfo info = new SearchTabInfo();
        String text = readAsset(assetPath);
        try {
            // With no asset text no actions exist, so the given tags below are not applied either.
            if (!TextUtils.isEmpty(text)) {
                JSONObject root = new JSONObject(text);
                info.type = root.optInt("type");
                JSONArray actions = root.optJSONArray("actions");
                // A missing actions array ends the loop at once; entries that are not objects are
                // skipped.
                for (int i = 0; actions != null && i < actions.length(); i++) {
                    JSONObject item = actions.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    SearchTabInfo.SearchActionIDLv1 action = new SearchTabInfo.SearchActionIDLv1();
                    // A missing action id defaults to -1, whereas a missing tag id in parseTag
                    // defaults to 0.
                    action.id = item.optInt("id", -1);
                    action.name = item.optString("name");
                    action.value = item.optString("value");
                    action.type = item.optInt("type");
                    action.selected = item.optBoolean("selected");
                    JSONArray actionTags = item.optJSONArray("tags");
                    for (int j = 0; actionTags != null && j < actionTags.length(); j++) {
                        SearchTabInfo.SearchActionTagLv3 tag = parseTag(actionTags.optJSONObject(j));
                        if (tag != null) {
                            action.tags.add(tag);
                        }
                    }
                    info.actions.add(action);
                }
            }
            JSONArray given = tags != null ? tags.optJSONArray("tag") : null;
            // Example: an asset with three actions plus {"tag":[{"id":5,"keyword":"k"}]} leaves
            // the third action with one tag, id 5, with name and value "k". An empty given array
            // clears the last action's tags.
            if (given != null && !info.actions.isEmpty()) {
                SearchTabInfo.SearchActionIDLv1 last = info.actions.get(info.actions.size() - 1);
                last.tags.clear();
                for (int j = 0; j < given.length(); j++) {
                    SearchTabInfo.SearchActionTagLv3 tag = parseTag(given.optJSONObject(j));
                    if (tag != null) {
                        last.tags.add(tag);
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway through keeps the actions already added, and the last action's
            // tags may be only partly replaced.
            Logger.e(TAG, "createFromAssets " + assetPath + " " + e);
        }
        return info;
    }

    private static SearchTabInfo.SearchActionTagLv3 parseTag(JSONObject json) {
        // Null entries, such as non-object array items, yield null, and both callers skip them.
        if (json == null) {
            return null;
        }
        SearchTabInfo.SearchActionTagLv3 tag = new SearchTabInfo.SearchActionTagLv3();
        tag.id = json.optInt("id");
        tag.groupId = json.optInt("groupId");
        tag.keyword = json.optString("keyword");
        // Name and value fall back to the keyword when absent, so a tag given only
        // {"id","keyword"} still shows a label.
        tag.name = json.optString("name", tag.keyword);
        tag.value = json.optString("value", tag.keyword);
        tag.selected = json.optInt("selected");
        return tag;
    }

    private static String readAsset(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // try-with-resources closes the asset stream on every path.
        try (InputStream in = ReaderApplication.getApplicationImp().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream; with a non-empty buffer it never returns 0, so the
            // loop ends only there.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            // A missing or unreadable asset is logged and gives null, which createFromAssets
            // treats as no actions.
            Logger.w(TAG, "no tab asset " + path);
            return null;
        }
    }
}
