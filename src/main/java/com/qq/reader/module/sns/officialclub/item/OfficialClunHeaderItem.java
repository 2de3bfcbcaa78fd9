/*
 * Holds the header data of an official club page, parsed from one JSON object: icon, background,
 * title, intro, comment count and a list of top users. parseData fills every field from the JSON,
 * and the getters expose the result; setTitle can preset a title that parseData keeps when the
 * JSON has no "title" key.
 */
package com.qq.reader.module.sns.officialclub.item;

import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.UserNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialClunHeaderItem  extends Item {

    private String icon;

    private String background;

    private String title;

    private String intro;

    private int commentCount;

    private List<UserNode> topUsers = new ArrayList<>();

    public int getCommentCount() {
        return commentCount;
    }

    public String getIntro() {
        return intro;
    }

    public String getTitle() {
        return title;
    }

    public List<UserNode> getTopUsers() {
        return topUsers;
    }

    public String getIcon() {
        return icon;
    }

    public String getBackground() {
        return background;
    }



    public void setTitle(String title){
        this.title = title;
    }


    @Override
    public void parseData(JSONObject jsonObject){
        // A null object leaves every field, including the top user list, as it was.
        if (jsonObject == null) {
            return;
        }
        icon = jsonObject.optString("icon");
        // The fallback keeps any title set earlier through setTitle when the key is absent; the
        // other strings become empty instead.
        title = jsonObject.optString("title",title);
        commentCount = jsonObject.optInt("commentcount");
        intro = jsonObject.optString("intro");
        background = jsonObject.optString("background");
        // Clearing first means a second parseData call replaces the users rather than appending to
        // them.
        topUsers.clear();
        JSONArray jsonArray = jsonObject.optJSONArray("topuser");
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject jsonUserItem = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object still produces a UserNode, so the list length
                // always matches the array length.
                jsonUserItem = jsonArray.optJSONObject(i);
                UserNode userNode = new UserNode();
                userNode.parseData(jsonUserItem);
                topUsers.add(userNode);
            }
        }
    }


}
