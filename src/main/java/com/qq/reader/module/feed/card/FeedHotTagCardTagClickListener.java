/*
 * Receives tag taps from FeedHotTagCard: onTagClick opens the tapped tag's link and records
 * statistics. The selected and cross-click callbacks do nothing. The card fills the fields in
 * attachView, and the views list must line up index for index with the items list.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.TagView;

import java.util.List;

class FeedHotTagCardTagClickListener implements TagView.OnTagClickListener {
    int count;
    List items;
    List tagViews;
    FeedHotTagCard card;

    @Override

    public void onTagSelected(int position) {

    }


    @Override
    public void onTagClick(int position, String tipStr) {
        // Ignores indexes outside 0 to count − 1, where count is the item count at attach time.
        if (position >= 0 && position < count) {
            FeedHotTagCard.TagItem item = (FeedHotTagCard.TagItem) items.get(position);
            try {
                // Steps run in order: open the link, set the stat column, report the "aid" click,
                // then track the view. If an earlier step throws, the later ones are skipped and
                // the exception is printed.
                URLCenter.excuteURL(card.getEvnetListener().getFromActivity(), item.qurl);
                card.getCardStatInfo().setColumn(item.positionId);
                card.statItemClick("aid", item.tagId, position);
                // Looks up the view by the same index as the item, which relies on attachView
                // adding one view per item in the same order.
                StatisticsBinder.trackClick((View) tagViews.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override

    public void onTagCrossClick(int position, String tipStr) {

    }
}
