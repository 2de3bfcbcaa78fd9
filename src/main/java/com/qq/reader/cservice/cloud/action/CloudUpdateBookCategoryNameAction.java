/*
 * Cloud action that renames a bookshelf category, sent under the method "updateName" with the
 * category's current name as "groupName".
 */
package com.qq.reader.cservice.cloud.action;

import com.xx.reader.bookshelf.model.BookShelfBookCategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新分组的名字
 *
 */
public class CloudUpdateBookCategoryNameAction extends CloudBookCategoryAction {

    public CloudUpdateBookCategoryNameAction(BookShelfBookCategory bookCategory) {
        super(bookCategory);
        method = "updateName";
    }

    @Override
    public boolean isSameAction(Object o) {
        if (o instanceof CloudUpdateBookCategoryNameAction) {
            // Only the timestamp is checked, so two rename actions made with the same timestamp
            // match even if they target different categories.
            if (timestamp == ((CloudUpdateBookCategoryNameAction) o).getTimestamp()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            // The name is read when the JSON is built, not when the action is created.
            o.put("groupName", category.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
