/*
 * Bottom part holding one text and the style type chosen by the caller.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

//横滑竖向底部信息 左侧一段内容
public class HorSlotVerBookBottomOneTextModel extends BaseBookComponentModel {

    public String text;

    public HorSlotVerBookBottomOneTextModel(String text, int type) {
        this.text = text;
        this.type = type;
    }

}
