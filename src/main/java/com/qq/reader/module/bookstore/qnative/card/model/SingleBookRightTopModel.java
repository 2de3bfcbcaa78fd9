/*
 * Top-right component of a single book card that holds a text and a style; both setters return
 * this, so calls can be chained.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class SingleBookRightTopModel extends BaseBookComponentModel{
    private String text;

    public String getText() {
        return text;
    }

    /**
     * The style is stored in the inherited type field.
     */
    public SingleBookRightTopModel setStyle(int style) {
        this.type = style;
        return this;
    }

    public SingleBookRightTopModel setText(String text) {
        this.text = text;
        return this;
    }
}
