package com.qq.reader.module.bookdetail.bean;

/**
 * One item of a book's around card: its picture, name and id.
 */
public class BookDetailAroundCardItemBean {

    private String img;
    private String name;
    private int id;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
