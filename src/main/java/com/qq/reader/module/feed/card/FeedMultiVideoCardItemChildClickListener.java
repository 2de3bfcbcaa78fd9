/*
 * Handles clicks on an item's child views in the multi-video card by opening the tapped item's
 * book. Only clicks whose view is a RelativeLayout act, and the item is read from the card's
 * videoItems at the adapter position. A qurl that the URL center accepts is opened directly.
 * Otherwise jumptype 1 opens the book detail page, and any other number saves stat params and
 * opens the reader.
 */
package com.qq.reader.module.feed.card;

import android.view.View;
import android.widget.RelativeLayout;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.qq.reader.pageframe.adapter.base.BaseQuickAdapter;

class FeedMultiVideoCardItemChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {

    FeedMultiVideoCard card;

    FeedMultiVideoCardItemChildClickListener(FeedMultiVideoCard feedMultiVideoCard) {
        this.card = feedMultiVideoCard;
    }

    @Override // com.qq.reader.pageframe.adapter.base.BaseQuickAdapter.OnItemChildClickListener
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // The position must be within videoItems; the adapter, built over the same list, supplies
        // it.
        FeedVideoItem feedVideoItem = this.card.videoItems.get(position);
        if (feedVideoItem != null && (view instanceof RelativeLayout)) {
            try {
                // The check and the navigation both use mBookQurl. Stat params are
                // saved first only when the fixed read-page prefix matches.
                if (URLCenter.isMatchQURL(feedVideoItem.mBookQurl)) {
                    if (feedVideoItem.mBookQurl.startsWith("uniteqqreader://nativepage/client/readepage?simpleDetail=1")) {
                        this.card.reportStatParams(feedVideoItem);
                    }
                    URLCenter.excuteURL(this.card.getEvnetListener().getFromActivity(), feedVideoItem.mBookQurl, null);
                } else if (Integer.parseInt(feedVideoItem.jumptype) == 1) {
                    JumpActivityUtil.goBookDetail(this.card.getEvnetListener().getFromActivity(), "" + feedVideoItem.bid, feedVideoItem.statParams, null, null);
                } else {
                    this.card.reportStatParams(feedVideoItem);
                    JumpActivityUtil.readBook(this.card.getEvnetListener().getFromActivity(), "" + feedVideoItem.bid, -1, -1L, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
