/*
 * Topic entry for a multi-type list. Its item type is fixed at construction and returned to the
 * adapter, setters fill the topic fields, and collect reports the topic id.
 */
package com.qq.reader.module.findpage.entity;

import com.qq.reader.pageframe.adapter.base.entity.MultiItemEntity;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

public class FindPageTopicItem implements MultiItemEntity, IComponentData {
    private int itemType;
    private long topicId;
    private String title;
    private long lastUpdateTime;
    private String summary;

    /**
     * itemType has no setter, so it must be chosen here; getItemType returns this value when the
     * list selects a view.
     */
    public FindPageTopicItem(int itemType) {
        this.itemType = itemType;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Reports "dt" as "topicid" and the topic id as "did", which is "0" if the id was never set.
     */
    @Override
    public void collect(DataSet dataSet) {
        dataSet.put("dt", "topicid");
        dataSet.put("did", topicId + "");
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setReservedId(long reservedId) {
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
