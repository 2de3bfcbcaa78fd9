/*
 * Holds a tag section header's title and subtitle along with an expanded flag and a count.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class StackTagHeaderModel {
    private String title;
    private String subtitle;
    private boolean expanded;
    private int count;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

}
