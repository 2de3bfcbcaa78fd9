/*
 * Base for tag-like data whose collect adds nothing to the DataSet.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

public class BaseTagModel implements IComponentData {
    @Override
    public void collect(DataSet dataSet) {
    }
}
