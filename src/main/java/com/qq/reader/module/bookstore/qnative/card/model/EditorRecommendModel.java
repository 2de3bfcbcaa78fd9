/*
 * Recommendation item with cover, summary, tags, categories, author and links, reported like any
 * item plus its stat id under "did".
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import com.qq.reader.statistics.data.DataSet;

public class EditorRecommendModel extends BaseItemModel {
    public String coverUrl;
    public String summary;
    public String[] tags;
    public String category;
    public String subCategory;
    public String author;
    public String qurl;
    public String categoryId;
    /** The column and topic the editor's recommendation is reported under. */
    public String column;
    public String topicId;
    private String statId;

    public void setStatId(String statId) {
        this.statId = statId;
    }

    /**
     * Adds "did" after the base entries, from whatever setStatId last stored.
     */
    @Override
    public void collect(DataSet dataSet) {
        super.collect(dataSet);
        dataSet.put("did", statId);
    }
}
