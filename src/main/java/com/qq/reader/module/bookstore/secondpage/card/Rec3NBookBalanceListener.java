/*
 * Callback for a balance query tied to one card and packet id. On success it copies the balance
 * into the card and posts 400008 with packetId so the card buys it. On failure it posts 10004 for
 * the network toast. card must be set before either callback runs.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.os.Message;

import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;

class Rec3NBookBalanceListener
  implements QueryUserBalanceTask.UserBalanceResultListner
{
  String packetId;
  Buy_Rec3NBookCard card;

  @Override
  public void onFailed()
  {
    // Without a card handler, the failure is dropped.
    if (this.card.handler != null)
    {
      Message localMessage = this.card.handler.obtainMessage(10004);
      this.card.handler.sendMessage(localMessage);
    }
  }

  @Override
  public void onSuccess(UserBalance paramUserBalance)
  {
    this.card.balance.copyFrom(paramUserBalance);
    if (this.card.handler != null)
    {
      Message localMessage = this.card.handler.obtainMessage(400008);
      Bundle localBundle = new Bundle();
      localBundle.putString("packetId", this.packetId);
      localMessage.setData(localBundle);
      this.card.handler.sendMessage(localMessage);
    }
  }
}
