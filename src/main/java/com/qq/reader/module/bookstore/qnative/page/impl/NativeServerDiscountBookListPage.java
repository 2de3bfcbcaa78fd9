/*
 * Parses a discount book-list response after the base page's parsing, then empties cards and
 * cardMap and keeps the raw JSON text in jsonString.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerDiscountBookListPage extends NativeServerPage {
    public NativeServerDiscountBookListPage(Bundle data) {
        super(data);
    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        // Clearing after super.applyJson discards any cards the base parsing created.
        cards.clear();
        cardMap.clear();
        jsonString = json.toString();
        JSONArray booklist = json.optJSONArray("bookList");

    }
}
