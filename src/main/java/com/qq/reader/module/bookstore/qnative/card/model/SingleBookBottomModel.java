/*
 * Bottom row component of a single book card that holds a left text and a right text, with the
 * style kept in the inherited type field.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class SingleBookBottomModel extends BaseBookComponentModel {
    public CharSequence leftText;
    public CharSequence rightText;

    public SingleBookBottomModel(){}
    public SingleBookBottomModel(CharSequence leftText, CharSequence rightText,int type) {
        this.leftText = leftText;
        this.rightText = rightText;
        this.type=type;
    }
}
