/*
 * Handles a tap on a prize event card's praise control: a logged-in user praises at once,
 * otherwise login starts and the praise runs only if the login callback reports type 1.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.statistics.EventTrackAgent;

class PrizeEventAgreeClickListener implements View.OnClickListener {
    PrizeEventCard card;

    @Override
    public void onClick(View v) {
        if (!card.isLogin()) {
            if (card.getEvnetListener() != null) {
                // The host activity is cast to ReaderBaseActivity; with no event listener or no
                // activity, the tap is only tracked.
                ReaderBaseActivity activity = (ReaderBaseActivity) card.getEvnetListener().getFromActivity();
                if (activity != null) {
                    activity.setLoginNextTask(new ILoginNextTask() {
                        @Override
                        public void onNextStep(int loginType) {
                            if (loginType == 1) {
                                card.praise();
                            }
                        }
                    });
                    activity.startLogin();
                }
            }
        } else {
            card.praise();
        }
        EventTrackAgent.onClick(v);

    }
}
