package com.qq.reader.module.bookstore.qnative.card.model;

public class EditorRecommendModel extends BaseItemModel {
    public String coverUrl;
    public String summary;
    public String[] tags;
    public String category;
    public String subCategory;
    public String author;
}
