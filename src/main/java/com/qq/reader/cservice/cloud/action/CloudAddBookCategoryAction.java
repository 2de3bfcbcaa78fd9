/*
 * Request to create a bookshelf group. It sets method "add" and errorCode 1, and extends the
 * parent JSON with the group's name, its book ids and their resource info.
 */
package com.qq.reader.cservice.cloud.action;

import com.xx.reader.bookshelf.model.BookShelfBookCategory;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAddBookCategoryAction extends CloudBookCategoryAction {
    public CloudAddBookCategoryAction(BookShelfBookCategory category) {
        super(category);
        this.method = "add";
        this.errorCode = 1;
    }

    @Override
    public JSONObject toJson() {
        // super.toJson already puts groupId, taken from the category's id. A JSONException here is
        // only printed, so the object may be returned partly filled.
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("groupName", this.category.getName());
            jsonObject.put("books", this.category.getBookIds());
            jsonObject.put("booksInfo", this.category.getBooksRes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


}
