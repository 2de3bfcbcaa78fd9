/*
 * Group request that writes "books" and "booksInfo" in the same way as the add-books action. Its
 * protected constructor passes group id 0 to the parent.
 */
package com.qq.reader.cservice.cloud.action;

import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.Mark;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudBookCategoryRemovesBooksAction extends CloudBookCategoryAction {
    private String bookIds;
    private List< Mark > marks;

    @Override
    public JSONObject toJson() {
        // The parent JSON already holds groupId from the constructor argument, here 0.
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("books", this.bookIds);
            jsonObject.put("booksInfo", BookShelfBookCategory.getBooksRes(this.marks));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    protected CloudBookCategoryRemovesBooksAction() {
        super((long) 0);
    }

}
