/*
 * Plain holder for one rank entry, with rank, title, score, author, timestamp and type, each set
 * by the caller. Because it extends BaseTagModel, collect reports nothing for it.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class BookDetailRankModel extends BaseTagModel {
    private int index;
    private int rank;
    private String title;
    private int score;
    private String author;
    private long timestamp;
    private String desc;
    private int type;

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getScore() {
        return score;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
