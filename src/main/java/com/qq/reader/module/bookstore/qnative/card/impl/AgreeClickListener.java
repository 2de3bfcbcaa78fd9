/*
 * Handles a tap on a reply card's like control. It likes the card's first item at once when the
 * user is logged in. Otherwise it registers a post-login task on the host activity, which likes
 * the item only when login reports event 1, and then starts login. The RDM stat is sent only when
 * an item exists, while the click is always passed to EventTrackAgent.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.module.bookstore.qnative.item.CommentAndReplyItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

class AgreeClickListener implements View.OnClickListener {
    /**
     * Card that supplies the item, the login state and doAgree.
     */
    BookClubReplyAgreeCard card;

    AgreeClickListener(BookClubReplyAgreeCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        final CommentAndReplyItem item = card.getFirstItem();
        // A card without items has nothing to like, so only the click is tracked.
        if (item == null) {
            EventTrackAgent.onClick(v);
            return;
        }
        if (!card.isLogin()) {
            if (card.getEvnetListener() != null) {
                // The cast requires the host activity to be a ReaderBaseActivity. When there is no
                // event listener or no activity, the tap does nothing beyond the stats below.
                ReaderBaseActivity authorAct =
                        (ReaderBaseActivity) card.getEvnetListener().getFromActivity();
                if (authorAct != null) {
                    authorAct.setLoginNextTask(new ILoginNextTask() {
                        @Override
                        public void onNextStep(int nextEvent) {
                            // 1: login succeeded
                            if (nextEvent == 1) {
                                // The item is captured at tap time, so the like after login goes
                                // to that item.
                                card.doAgree(item);
                            }
                        }
                    });
                    authorAct.startLogin();
                }
            }
        } else {
            card.doAgree(item);
        }
        RDM.stat("event_Z444", null, ReaderApplication.getApplicationImp());
        EventTrackAgent.onClick(v);
    }
}
