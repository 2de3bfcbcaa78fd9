/*
 * Passes rookie gift events to the gift popup: only type 3, with a data callback set, calls
 * onDataLoaded with null and 0, and the gift argument is ignored.
 */
package com.qq.reader.view;

import androidx.annotation.Nullable;

import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.GiftEventReceiver;

class GiftEventListener implements GiftEventReceiver {

    BottomPopupDialogForNewUserGift owner;

    @Override
    public void onEvent(int type, @Nullable @org.jetbrains.annotations.Nullable RookieGift gift) {
        if (type == 3 && owner.dataCallback != null) {
            owner.dataCallback.onDataLoaded(null, 0);
        }
    }
}
