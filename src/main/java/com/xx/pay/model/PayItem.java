/*
 * One row of the amount list: a type flag plus its pay channel and amount.
 * PayLevelDataHandler.setData makes type 0 rows with both set and a trailing type 1 row with
 * neither, which LevelItemView draws as the custom entry.
 */
package com.xx.pay.model;

import com.ixlefen.pay.core.entity.PayChannelItem;

/**
 * @Description: 支付列表条目
 */
public class PayItem {
  private int           type             = 0; //默认普通的可点击金额view
  private PayChannelItem channelItem;          //支付渠道
  private PayAmountWithTagItem amountItem;  //展示的金额控件

  public PayItem(int type) {
    this.type = type;
  }

  public PayAmountWithTagItem getAmountItem() {
    return amountItem;
  }

  public PayChannelItem getChannelItem() {
    return channelItem;
  }

  public int getType() {
    return type;
  }

  public void setAmountItem(PayAmountWithTagItem amountItem) {
    this.amountItem = amountItem;
  }

  public void setChannelItem(PayChannelItem channelItem) {
    this.channelItem = channelItem;
  }
}
