/*
 * Holds a tab's parsed item list. parseFromJson reads the JSON array under getListKey, which is
 * "bookList" unless a subclass overrides it, and turns each object element into an item through
 * the injected parser. setParser must be called before a non-empty array is parsed.
 */
package com.qq.reader.module.feed.multitab.model;

import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleTabBaseModel<T> extends BaseItemModel {
    public interface IparseBookItem<T> {
        T parseItem(int index, JSONObject json);
    }

    // 书籍列表
    public List<T> items = new ArrayList<T>();
    protected IparseBookItem<T> parser;

    // 需要添加的解析书籍类
    public void parseFromJson(JSONObject json) {
        String listKey = getListKey();
        JSONArray booksJson = json.optJSONArray(listKey);
        if (booksJson != null) {
            final int length = booksJson.length();
            // Old items are replaced only when the new array is non-empty; a missing or empty
            // array keeps the previous list.
            if (length > 0) {
                if (items.size() > 0) {
                    items.clear();
                }
                for (int i = 0; i < length; i++) {
                    JSONObject obj = booksJson.optJSONObject(i);
                    // Non-object elements are skipped, but the parser still gets the array
                    // position, e.g. index 2 for the third element even if the first was skipped.
                    if (obj == null) {
                        continue;
                    }
                    T book = parser.parseItem(i, obj);
                    items.add(book);
                }
            }
        }
    }

    public void setParser(IparseBookItem<T> parser) {
        this.parser = parser;
    }

    public String getListKey() {
        return "bookList";
    }
}
