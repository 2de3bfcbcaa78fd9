/*
 * "addBooks" request for one group. The group id goes to the parent, and toJson adds the book id
 * string as given plus resource info built from the marks list.
 */
package com.qq.reader.cservice.cloud.action;

import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.Mark;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudBookCategoryAddBooksAction extends CloudBookCategoryAction {
    private String bookIds = "";
    private List< Mark > marks;

    public CloudBookCategoryAddBooksAction(long groupId, String bookIds, List<Mark> marks) {
        super(groupId);
        this.method = "addBooks";
        this.bookIds = bookIds;
        this.marks = marks;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("books", this.bookIds);
            // Resource info is computed from marks when the JSON is built, so changes to the list
            // after construction are reflected. A JSONException only prints and returns the
            // partial object.
            jsonObject.put("booksInfo", BookShelfBookCategory.getBooksRes(this.marks));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
