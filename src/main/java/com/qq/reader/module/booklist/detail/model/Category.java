/*
 * Holds one category's id, name and book count as a page item, filled either through the setters
 * or from a JSON object.
 */
package com.qq.reader.module.booklist.detail.model;

import com.qq.reader.module.bookstore.qnative.item.Item;

import org.json.JSONObject;

public class Category extends Item {

    private int count = 0;
    private String categoryName = null;
    private int categoryId;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCount() {
        return count;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        count = jsonObject.optInt("count");
        categoryName = jsonObject.optString("categoryName");
        categoryId = jsonObject.optInt("categoryId");
    }

}
