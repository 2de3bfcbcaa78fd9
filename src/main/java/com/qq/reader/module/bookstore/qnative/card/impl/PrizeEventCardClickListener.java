/*
 * Opens the comment detail page for a prize event card when it is tapped, or shows a toast while
 * the comment still has no id; the tap is tracked either way.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.Toast;

import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

class PrizeEventCardClickListener implements View.OnClickListener {
    /**
     * Back-reference set by PrizeEventCard's instance initializer; it must be non-null before any
     * click.
     */
    PrizeEventCard card;
    @Override
    public void onClick(View v) {
        if (card.commentId != null && card.commentId.length() > 0) {
            RDM.stat("event_E7", null,
                    ReaderApplication.getApplicationImp());
            int from = 0;

            // from stays 0 unless bookId is below 4; for example bookId 3 passes 4 and bookId 10
            // passes 0.
            if (card.bookId < 4) {
                from = 4;
            }

            // Opens the detail page with the card's book id, comment id and the author's uid,
            // using request code 20100 for the result.
            JumpActivityUtil.openCommentDetail(card.getEvnetListener().getFromActivity(), card.bookId, card.commentId, from, card.user.uid, 2, 20,
                    false, 0, new JumpActivityParameter().setRequestCode(20100));
        } else {
            ReaderToast
                    .makeTextWithMessage(
                            ReaderApplication.getApplicationImp(),
                            ReaderApplication.getApplicationImp()
                                    .getResources()
                                    .getString(R.string.comment_sending),
                            Toast.LENGTH_SHORT).show();
        }
        // Fires on every tap, whether or not the detail page opened.
        RDM.stat("event_Z281", null, ReaderApplication.getApplicationImp());
        EventTrackAgent.onClick(v);
    }
}
