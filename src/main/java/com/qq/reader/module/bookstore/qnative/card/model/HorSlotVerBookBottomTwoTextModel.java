/*
 * Bottom part holding two texts and a style type, all three set by the constructor.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

//横滑竖向底部信息 左侧中上、左侧中下两段内容
public class HorSlotVerBookBottomTwoTextModel extends BaseBookComponentModel {

    public String firstText;
    public String secondText;

    public HorSlotVerBookBottomTwoTextModel(String firstText, String secondText, int type) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.type = type;
    }

}
