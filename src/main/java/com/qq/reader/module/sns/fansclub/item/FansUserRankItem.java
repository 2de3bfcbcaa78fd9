/*
 * Adds a single fan count to UserNode, read from "fansCount" after the base parse, with 0 when the
 * key is absent.
 */
package com.qq.reader.module.sns.fansclub.item;

import com.qq.reader.module.bookstore.qnative.item.UserNode;

import org.json.JSONObject;

public class FansUserRankItem extends UserNode {
    private int fansCount;

    public int getFansCount() {
        return fansCount;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        fansCount = json.optInt("fansCount");
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }
}
