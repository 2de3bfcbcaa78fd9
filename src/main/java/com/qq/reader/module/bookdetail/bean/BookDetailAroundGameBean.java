/*
 * Holds the game entry of the around section: name, icon, id and link, set by
 * BookDetailAroundBean.parse from the name, icon, id and qurl keys. Unlike the audio and comic
 * beans, the id here is kept as a string.
 */
package com.qq.reader.module.bookdetail.bean;

public class BookDetailAroundGameBean {

    private String name;
    private String icon;
    private String id;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
