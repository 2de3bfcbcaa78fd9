package com.qq.reader.module.bookstore.qnative.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar of a ranked page: its title and subtitle, the main action id, and the tabs (action
 * tags) a page can switch between, read from the page's "rankinfo" JSON.
 */
public class PageRankInfo {

    /** One tab: its action tag, title, column, index, and whether it shows the page already loaded. */
    public static class ActionTag {
        public String tag = "";
        public String title = "";
        public String columnId = "";
        public String index = "";
        public boolean selected;
        public boolean holdPage;
        public String actionId = "";
        public String actionType = "";

        void parse(JSONObject json) {
            tag = json.optString("actionTag", json.optString("tag"));
            title = json.optString("title");
            columnId = json.optString("columnId", json.optString("cid"));
            index = json.optString("index");
            selected = json.optBoolean("selected", json.optInt("selected") == 1);
            holdPage = json.optBoolean("holdPage", json.optInt("holdPage") == 1);
            actionId = json.optString("actionId");
            actionType = json.optString("actionType");
        }

        void copyFrom(ActionTag o) {
            tag = o.tag;
            title = o.title;
            columnId = o.columnId;
            index = o.index;
            selected = o.selected;
            holdPage = o.holdPage;
            actionId = o.actionId;
            actionType = o.actionType;
        }
    }

    /** One action id the page can be opened with, and its title. */
    public static class ActionID {
        public String id = "";
        public String title = "";
        /** The text of its sort tag, and whether it is the sort the page was opened with. */
        public String name = "";
        public boolean selected;
    }

    private String rankTitle = "";
    private String rankSubTitle = "";
    private String actionId = "";
    /** The key of the rank list (the past lists of a rank are opened by it). */
    private String rankKey = "";
    private final List<ActionTag> actionTags = new ArrayList<>();
    private final List<ActionID> actionIds = new ArrayList<>();
    /** The reader preference (boy, girl, publish) the ranked list is asked for. */
    private String prefer = "";
    /** The action type of the tab the ranked list shows. */
    private String actionType = "";

    public void parseData(JSONObject json) {
        if (json == null) {
            return;
        }
        rankTitle = json.optString("title");
        rankSubTitle = json.optString("subtitle");
        actionId = json.optString("actionId");
        rankKey = json.optString("rankKey");
        actionTags.clear();
        JSONArray tags = json.optJSONArray("actionTag");
        if (tags == null) {
            tags = json.optJSONArray("tabs");
        }
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                JSONObject item = tags.optJSONObject(i);
                if (item != null) {
                    ActionTag tag = new ActionTag();
                    tag.parse(item);
                    actionTags.add(tag);
                }
            }
        }
        actionIds.clear();
        JSONArray ids = json.optJSONArray("actionIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                JSONObject item = ids.optJSONObject(i);
                if (item != null) {
                    ActionID id = new ActionID();
                    id.id = item.optString("id");
                    id.title = item.optString("title");
                    id.name = item.optString("name", id.title);
                    id.selected = item.optBoolean("selected", item.optInt("selected") == 1);
                    actionIds.add(id);
                }
            }
        }
    }

    public List<ActionTag> getActionTags() {
        return actionTags;
    }

    public List<ActionID> getActionIds() {
        return actionIds;
    }

    public String getActionId() {
        return actionId;
    }

    public String getRankKey() {
        return rankKey;
    }

    public String getRankTitle() {
        return rankTitle;
    }

    public String getRankSubTitle() {
        return rankSubTitle;
    }

    public void setPrefer(String prefer) {
        this.prefer = prefer;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setSubtitle(String subtitle) {
        rankSubTitle = subtitle == null ? "" : subtitle;
    }

    /** True when this info has more tabs than other (null counts as none). */
    public boolean isHigherThan(PageRankInfo other) {
        return other == null || actionTags.size() > other.actionTags.size();
    }

    public void copyFrom(PageRankInfo o) {
        rankTitle = o.rankTitle;
        rankSubTitle = o.rankSubTitle;
        actionId = o.actionId;
        rankKey = o.rankKey;
        actionTags.clear();
        for (ActionTag t : o.actionTags) {
            ActionTag c = new ActionTag();
            c.copyFrom(t);
            actionTags.add(c);
        }
        actionIds.clear();
        actionIds.addAll(o.actionIds);
    }
}
