/*
 * "transfer" request that moves books into the group named by the constructor argument. The parent
 * gets -1, so groupId in the JSON is -1, and the destination travels separately as "toGroupId".
 */
package com.qq.reader.cservice.cloud.action;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudBookCategoryTransferBookAction extends CloudBookCategoryAction {
    private String bookIds = "";
    private String fromGroupId = "";
    private String toGroupId = "";

    public CloudBookCategoryTransferBookAction(String groupId) {
        super((long) -1);
        this.method = "transfer";
        this.toGroupId = groupId;
    }

    @Override
    public JSONObject toJson() {
        // books and fromGroupId are written as empty strings unless set, since only toGroupId is
        // assigned here.
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("books", this.bookIds);
            jsonObject.put("fromGroupId", this.fromGroupId);
            jsonObject.put("toGroupId", this.toGroupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getToGroupId(){
        return toGroupId;
    }

}
