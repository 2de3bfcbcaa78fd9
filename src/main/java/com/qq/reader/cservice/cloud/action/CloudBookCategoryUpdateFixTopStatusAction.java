/*
 * Sets the pinned ("top") status of one or more groups, given together as a single groupIds
 * string. The parent gets -1, so the JSON carries groupId -1 alongside groupIds and isTop, which
 * is the topStatus integer as passed.
 */
package com.qq.reader.cservice.cloud.action;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudBookCategoryUpdateFixTopStatusAction extends CloudBookCategoryAction {
    private int topStatus;
    private String groupIds;

    public CloudBookCategoryUpdateFixTopStatusAction(String groupIds, int topStatus) {
        super((long) -1);
        this.method = "updateFixTopStatus";
        this.topStatus = topStatus;
        this.groupIds = groupIds;
    }


    @Override
    public JSONObject toJson() {

        JSONObject objects = super.toJson();
        try {
            objects.put("groupIds", this.groupIds);
            objects.put("isTop", this.topStatus);
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return objects;
    }


    public String getGroupIds() {
        return this.groupIds;
    }

    public int getTopStatus() {
        return this.topStatus;
    }
}
