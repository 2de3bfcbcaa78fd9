/*
 * Builds the statistics record for a book shown on a rank board. The constructor stores the
 * category and tab column id next to the book id, and collect puts fixed tags plus a JSON string
 * under x5 that bundles the book id, category and tab column id.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import com.qq.reader.statistics.data.DataSet;

import org.json.JSONException;
import org.json.JSONObject;

public class RankBoardBookModel extends SingleBookModel {
    private final String cate;
    private final String tabColumnId;

    public RankBoardBookModel(String bookId, String cate, String tabColumnId) {
        super(bookId);
        this.cate = cate;
        this.tabColumnId = tabColumnId;
    }

    /**
     * Writes its own keys without calling super.collect.
     */
    @Override
    public void collect(DataSet dataSet) {
        dataSet.put("dt", "bid");
        dataSet.put("did", "book");
        dataSet.put("x2", "2");
        JSONObject x5 = new JSONObject();
        try {
            x5.put("bid", String.valueOf(origin));    //bid
            x5.put("cate", cate);
            x5.put("tabColumnId", tabColumnId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataSet.put("x5", x5.toString());
        dataSet.put("cl", String.valueOf(getParsedOrigin()));

    }
}
