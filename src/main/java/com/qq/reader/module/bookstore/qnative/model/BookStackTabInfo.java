/*
 * Parses a JSON array of two-level tabs, keeping only entries whose isShow flag is true at each
 * level. parseTabs builds a TabLv1 from each object, and each TabLv1 parses its tab array into
 * TabLv2 children. Parsing again clears the earlier lists instead of appending to them. getTabs
 * returns null until parseTabs has been called with a non-null array.
 */
package com.qq.reader.module.bookstore.qnative.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookStackTabInfo{

    private List<TabLv1> tabs;

    public List<TabLv1> getTabs() {
        return tabs;
    }

    public static class TabLv1{
        private String name;
        private String chineseName;
        private List<TabLv2> subTabs;
        private boolean visible;

        public String getChineseName() {
            return chineseName;
        }

        public List<TabLv2> getSubTabs() {
            return subTabs;
        }

        public boolean isVisible() {
            return visible;
        }

        public void parse(JSONObject obj){
            if(obj == null){
                return;
            }
            // Clearing on reuse keeps a second parse from duplicating sub-tabs. A null obj returns
            // earlier and leaves the previous list untouched.
            if(subTabs == null){
                subTabs = new ArrayList<>();
            }else{
                subTabs.clear();
            }
            try {
                name = obj.optString("name");
                chineseName = obj.optString("nameCN");
                visible = obj.optBoolean("isShow");
                JSONArray array = obj.optJSONArray("tab");
                JSONObject object;
                // A missing tab array leaves the sub-tab list empty.
                for(int i = 0; array != null && i < array.length(); i++){
                    // getJSONObject throws on a non-object element. The catch below then ends the
                    // loop and keeps the sub-tabs parsed so far.
                    object = array.getJSONObject(i);
                    TabLv2 tab = new TabLv2();
                    tab.parse(object);
                    // A sub-tab is parsed first and then dropped if it is not visible.
                    if(tab.isVisible()){
                        subTabs.add(tab);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class TabLv2{
        private String name;
        private String chineseName;
        private String rankFlag;
        private boolean visible;

        public String getChineseName() {
            return chineseName;
        }

        public String getRankFlag() {
            return rankFlag;
        }

        public boolean isVisible() {
            return visible;
        }

        public void parse(JSONObject obj){
            if(obj == null){
                return;
            }
            name = obj.optString("name");
            chineseName = obj.optString("nameCN");
            rankFlag = obj.optString("rankFlag");
            visible = obj.optBoolean("isShow");
        }
    }

    /**
     * A null array returns early and leaves any earlier tabs in place.
     */
    public void parseTabs(JSONArray array){
        if(array == null){
            return;
        }
        if(tabs == null){
            tabs = new ArrayList<>();
        }else{
            tabs.clear();
        }
        JSONObject obj;
        try {
            for(int i = 0; i < array.length(); i++){
                // A non-object element throws and ends the loop, keeping the visible tabs already
                // added.
                obj = array.getJSONObject(i);
                TabLv1 tab = new TabLv1();
                tab.parse(obj);

                // A tab whose isShow is false is dropped together with its sub-tabs.
                if(tab.isVisible()){
                    tabs.add(tab);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
