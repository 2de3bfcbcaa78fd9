package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.statistics.EventTrackAgent;

//标题按钮点击
    class TitleClickListener implements View.OnClickListener {
        FeedCommonBaseCard baseCard;
        UnifyCardTitle titleView;
        @Override
        public void onClick(View v) {
            try {
                baseCard.statItemClick(titleView.getRightTextValue(), "", "", -1);
                // The more action runs whenever it is set. qurl opens only when topDesc is
                // non-empty and no more action exists; otherwise the click opens nothing.
                if (TextUtils.isEmpty(baseCard.topDesc) || baseCard.mMoreAction != null) {
                    if (baseCard.mMoreAction != null) {
                        baseCard.mMoreAction.doExecute(baseCard.getEvnetListener());
                    }
                } else {
                    URLCenter.excuteURL(baseCard.getEvnetListener().getFromActivity(), baseCard.qurl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tracked even when the click handling above throws.
            EventTrackAgent.onClick(v);
        }
    }
