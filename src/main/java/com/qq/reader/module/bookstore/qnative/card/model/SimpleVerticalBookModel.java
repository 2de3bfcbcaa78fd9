/*
 * Book model for a vertical list that adds a public position index to the base book model.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

/**
 * A simple vertical model
 */
public class SimpleVerticalBookModel extends BaseBookModel {

    public int index;

    public SimpleVerticalBookModel(String originStatic) {
        super(originStatic);
    }
}
