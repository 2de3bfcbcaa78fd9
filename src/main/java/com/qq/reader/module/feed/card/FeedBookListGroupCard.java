package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.SingleBookListForInfoStream;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.List;

/**
 * Shows up to three book lists in fixed slots, each with a divider before the second and third. A
 * click on a slot opens the detail of the list at the matching index.
 */
public class FeedBookListGroupCard extends FeedBookListBaseCard implements View.OnClickListener {

    public FeedBookListGroupCard(NativeBasePage bindPage, String cardLayoutId) {
        super(bindPage, cardLayoutId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_booklist_group_stream_card;
    }

    @Override
    public String getType() {
        return "group";
    }

    @Override
    public void bindBookLists(List<BookList> bookLists) {
        if (bookLists == null) return;
        // An empty list changes nothing, so the slots keep whatever they showed before.
        if (bookLists.size() > 0) {
            SingleBookListForInfoStream singleBookInfo1 = (SingleBookListForInfoStream) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_info1);
            SingleBookListForInfoStream singleBookInfo2 = (SingleBookListForInfoStream) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_info2);
            SingleBookListForInfoStream singleBookInfo3 = (SingleBookListForInfoStream) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_info3);

            if (bookLists.size() >= 1) {
                singleBookInfo1.setVisibility(View.VISIBLE);
                singleBookInfo1.setBookListInfo(bookLists.get(0));
                singleBookInfo1.setOnClickListener(this);
            } else {
                singleBookInfo1.setVisibility(View.GONE);
            }

            // divider_line_1 sits before the second slot and is shown or hidden along with it.
            // divider_line_2 does the same for the third.
            if (bookLists.size() >= 2) {
                ViewHolder.findCachedView(getCardRootView(), R.id.divider_line_1).setVisibility(View.VISIBLE);
                singleBookInfo2.setVisibility(View.VISIBLE);
                singleBookInfo2.setBookListInfo(bookLists.get(1));
                singleBookInfo2.setOnClickListener(this);
            } else {
                ViewHolder.findCachedView(getCardRootView(), R.id.divider_line_1).setVisibility(View.GONE);
                singleBookInfo2.setVisibility(View.GONE);
            }

            if (bookLists.size() >= 3) {
                ViewHolder.findCachedView(getCardRootView(), R.id.divider_line_2).setVisibility(View.VISIBLE);
                singleBookInfo3.setVisibility(View.VISIBLE);
                singleBookInfo3.setBookListInfo(bookLists.get(2));
                singleBookInfo3.setOnClickListener(this);
            } else {
                ViewHolder.findCachedView(getCardRootView(), R.id.divider_line_2).setVisibility(View.GONE);
                singleBookInfo3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each slot ID maps to a fixed index from 0 to 2 in the parsed bookLists. Slots are only
        // given this listener when that index exists.
        switch (v.getId()) {
            case R.id.single_book_info1:
                JumpActivityUtil.openBookListDetail(getEvnetListener().getFromActivity(), bookLists.get(0).getBookListId(), null);
                break;
            case R.id.single_book_info2:
                JumpActivityUtil.openBookListDetail(getEvnetListener().getFromActivity(), bookLists.get(1).getBookListId(), null);
                break;
            case R.id.single_book_info3:
                JumpActivityUtil.openBookListDetail(getEvnetListener().getFromActivity(), bookLists.get(2).getBookListId(), null);
                break;
        }
        // Every click is tracked, including one on a view whose ID matches no slot.
        EventTrackAgent.onClick(v);
    }
}
