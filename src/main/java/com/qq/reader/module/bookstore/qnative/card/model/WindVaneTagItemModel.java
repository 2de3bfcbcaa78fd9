/*
 * Tag item that reports its stat id under cl, its inherited tag id under did, and a fixed cate_id
 * data tag.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import com.qq.reader.statistics.data.DataSet;

public class WindVaneTagItemModel extends BaseSingleTagItemModel {

    protected String statId;

    public void setStatId(String statId){
        this.statId = statId;
    }

    @Override
    public void collect(DataSet dataSet) {
        // Puts null under cl if no stat id has been set.
        dataSet.put("cl", statId);
        dataSet.put("dt", "cate_id");
        dataSet.put("did", tagId);
    }
}
