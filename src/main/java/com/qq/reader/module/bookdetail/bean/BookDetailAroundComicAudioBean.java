/*
 * Plain holder for an audio or comic entry in the around section. BookDetailAroundBean.parse fills
 * it field by field from the des, name, id and qurl keys, and the view reads it through the
 * getters.
 */
package com.qq.reader.module.bookdetail.bean;

public class BookDetailAroundComicAudioBean {
    private String description;
    private String name;
    private long id;
    private String url;

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
