package com.qq.reader.module.bookstore.qnative.card.model;

public class GuessLikeBookModel extends SingleBookModel {
    private String reason;
    private int position2;
    private String recommendText;

    public GuessLikeBookModel(String origin) {
        super(origin);
    }

    /**
     * Returns position2, which only setPosition2 writes, not any inherited position. It stays 0
     * until that call.
     */
    public int getPosition() {
        return position2;
    }

    public String getReason() {
        return reason;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPosition2(int position2) {
        this.position2 = position2;
    }

    public void setRecommendText(String recommendText) {
        this.recommendText = recommendText;
    }
}
