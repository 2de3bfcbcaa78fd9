/*
 * Single book model whose collect, after the parent's collection, puts the column id under cl; the
 * value is null until setColumnId is called.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import com.qq.reader.statistics.data.DataSet;

public class SingleBookModelWithColumnId extends SingleBookModel {

    private String columnId;

    public void setColumnId(String columnId){
        this.columnId = columnId;
    }

    public SingleBookModelWithColumnId(String bid) {
        super(bid);
    }

    @Override
    public void collect(DataSet dataSet) {
        super.collect(dataSet);
        dataSet.put("cl", columnId);
    }
}
