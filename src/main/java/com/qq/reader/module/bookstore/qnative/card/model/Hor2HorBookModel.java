/*
 * Book entry with a label, a third subtitle, and row and column indexes.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class Hor2HorBookModel extends BaseBookModel {
    public String label;
    public String subtitle3;
    public int rowIndex;
    public int colIndex;

    public Hor2HorBookModel(String origin) {
        super(origin);
    }
}
