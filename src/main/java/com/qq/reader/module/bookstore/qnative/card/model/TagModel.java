/*
 * Holds a tag's id, name, cover and description, written through setters; id and name can be read
 * back.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class TagModel extends BaseTagModel {
    private String id;
    private String name;
    private String cover;
    private String desc;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }
}
