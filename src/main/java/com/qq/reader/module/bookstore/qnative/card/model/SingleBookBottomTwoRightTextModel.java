/*
 * Bottom row model that carries two separate right-side strings in addition to the inherited
 * texts.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class SingleBookBottomTwoRightTextModel extends SingleBookBottomModel {

    private String firstRightText;
    private String secondRightText;

    public CharSequence getRightText(){
        return rightText;
    }
    public String getFirstRightText(){
        return firstRightText;
    }
    public String getSecondRightText(){
        return secondRightText;
    }

    public SingleBookBottomTwoRightTextModel(int type,CharSequence leftStr,String firstRight,String secondRight){
        // The left text is passed as empty and leftStr becomes the inherited right text, so
        // getRightText returns leftStr.
        super("",leftStr,type);
        firstRightText = firstRight;
        secondRightText = secondRight;
    }
}
