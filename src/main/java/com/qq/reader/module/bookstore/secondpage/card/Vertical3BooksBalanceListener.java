/*
 * Relays the result of a user balance query to the owning card's handler. A failure posts message
 * 10004. A success first copies the new balance into owner.balance, then posts 400008 with
 * packetId as a String. owner must be set before a callback arrives, and a null handler drops the
 * message.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.os.Message;

import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;

class Vertical3BooksBalanceListener implements QueryUserBalanceTask.UserBalanceResultListner {
    Vertical3BooksWithBuyNow owner;
    String packetId;

    @Override
    public void onFailed() {
        if (owner.handler != null) {
            Message msg = owner.handler.obtainMessage(10004);
            owner.handler.sendMessage(msg);
        }
    }

    @Override
    public void onSuccess(UserBalance userBalance) {
        owner.balance.copyFrom(userBalance);
        if (owner.handler != null) {
            Message msg = owner.handler.obtainMessage(400008);
            Bundle bundle = new Bundle();
            bundle.putString("packetId", packetId);
            msg.setData(bundle);
            owner.handler.sendMessage(msg);
        }
    }
}
