/*
 * Base for bookshelf group requests, where the long passed to the parent serves as the group id.
 * toJson adds that id as "groupId" on top of the parent's JSON, and subclasses add their own
 * fields after it. Equality is identity and isSameAction always returns false, so no two group
 * actions are treated as duplicates.
 */
package com.qq.reader.cservice.cloud.action;

import com.xx.reader.bookshelf.model.BookShelfBookCategory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudBookCategoryAction extends CloudSyncAbstractAction {

    public CloudBookCategoryAction(long timestamp) {
        super(timestamp);
    }

    @Override
    public boolean isSameAction(Object obj) {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    protected BookShelfBookCategory category;
    protected List< BookShelfBookCategory > categories;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("groupId", this.timestamp);
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public BookShelfBookCategory getCategory() {
        return category;
    }

    public List< BookShelfBookCategory > getCategories() {
        return categories;
    }

    public void setCategories( List< BookShelfBookCategory > categories ) {
        this.categories = categories;
    }

    /**
     * Reads the group id from the category, so a null category throws before anything is stored.
     */
    public CloudBookCategoryAction(BookShelfBookCategory category) {
        super(category.getIdLongValue());
        this.category = category;
    }

}
