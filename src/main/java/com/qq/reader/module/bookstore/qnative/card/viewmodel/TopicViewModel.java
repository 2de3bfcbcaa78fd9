/*
 * Plain holder for a topic card's title, subtitle, description and picture URLs, built on
 * BaseItemModel with the item id and the key "topicid".
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：话题类型卡片数据模型
 */
public class TopicViewModel extends BaseItemModel {
    private String title;
    private String subtitle;
    private String desc;
    private List<String> pics;


    public TopicViewModel(String itemId) {
        super(itemId,"topicid");
        // The list starts empty so getPics can be appended to right away; setPics replaces it with
        // whatever list is passed, including null.
        pics = new ArrayList<>();
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
