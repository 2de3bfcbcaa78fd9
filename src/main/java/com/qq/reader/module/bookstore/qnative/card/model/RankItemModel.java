/*
 * Wraps a rank board entry so the list can report it: the entry's id becomes the origin, and
 * collect tags it with the given data tag on the ranking list page.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import com.qq.reader.module.bookstore.qnative.item.RankBoardItem;
import com.qq.reader.statistics.data.DataSet;

public class RankItemModel extends BaseItemModel {
    private RankBoardItem rankBoardItem;

    /**
     * item must not be null, because its id is read before anything else runs.
     */
    public RankItemModel(RankBoardItem item, String dt) {
        super(String.valueOf(item.getId()), dt);
        this.rankBoardItem = item;
    }

    @Override
    public void collect(DataSet dataSet) {
        dataSet.put("pdid", "ranking_list_page");
        dataSet.put("dt", dataTag);
        dataSet.put("did", origin);
        dataSet.put("x2", "3");
    }

    public RankBoardItem getRankBoardItem() {
        return rankBoardItem;
    }
}
