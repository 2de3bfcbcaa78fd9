/*
 * Holds a page data id given at construction and reports it under "pdid" when statistics are
 * collected.
 */
package com.qq.reader.module.findpage.entity;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

public class TopicDetailItem implements IComponentData {
    public String pageDataId;

    public TopicDetailItem(String id) {
        pageDataId = id;
    }

    @Override
    public void collect(DataSet dataSet) {
        dataSet.put("pdid", pageDataId);
    }
}
