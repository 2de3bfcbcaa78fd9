/*
 * Holds one world message from the cloud as a plain data object: its text content, a background, a
 * shown flag, and the book, user and gift it refers to. The book, user and gift are each a small
 * nested holder with public fields. Getters and setters only read and write the fields, with no
 * checks.
 */
package com.xx.reader.worldnews;

/**
 * 云端下发的世界消息：谁给哪本书送了什么礼物；hasShown "1" 表示已展示过
 */
public class WorldNewsCloudEntity extends BaseWorldNewsEntity {
    private String content;
    private String background;
    /**
     * The shown flag is kept as a string rather than a boolean, so callers compare it against a
     * string value.
     */
    private String hasShown;
    private Book book;
    private User user;
    private Gift gift;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getHasShown() {
        return hasShown;
    }

    public void setHasShown(String hasShown) {
        this.hasShown = hasShown;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    /**
     * Public fields are set by the constructor and stay writable afterwards; cbid is passed and
     * kept exactly as given.
     */
    public static class Book {
        public String cbid;
        public String name;
        public String author;

        public Book(String cbid, String name, String author) {
            this.cbid = cbid;
            this.name = name;
            this.author = author;
        }
    }

    public static class User {
        public String uuid;
        public String name;
        public String img;

        public User(String uuid, String name, String img) {
            this.uuid = uuid;
            this.name = name;
            this.img = img;
        }
    }

    /**
     * points is the only numeric field of the message; img and dynamicImg are two separate image
     * strings kept side by side.
     */
    public static class Gift {
        public String name;
        public int points;
        public String img;
        public String dynamicImg;

        public Gift(String name, int points, String img, String dynamicImg) {
            this.name = name;
            this.points = points;
            this.img = img;
            this.dynamicImg = dynamicImg;
        }
    }
}
