/*
 * Free-rank book entry whose parsing is exactly FreeItem's; it adds no fields of its own.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * 说明：免费榜书籍数据
 */
public class WindVaneBookItem extends FreeItem {
    public WindVaneBookItem() {
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        super.parseData(jsonObject);
    }

}
