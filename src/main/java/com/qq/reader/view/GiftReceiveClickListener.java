/*
 * On click, asks the rookie gift helper to receive this listener's own giftId for the popup's
 * activity, dismisses the popup, and tracks the click.
 */
package com.qq.reader.view;

import android.view.View;

import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.statistics.EventTrackAgent;

class GiftReceiveClickListener implements View.OnClickListener {
    String giftId;
    BottomPopupDialogForNewUserGift owner;

    @Override
    public void onClick(View v) {
        RookieGiftHelper.getInstance().receiveGift(owner.activity, giftId);
        owner.dismiss();
        EventTrackAgent.onClick(v);
    }
}
