/*
 * Shows the first parsed book list in a single slot of type "single". A click on it opens that
 * list's detail page.
 */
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

public class FeedBookListSingleCard extends FeedBookListBaseCard implements View.OnClickListener {


    public FeedBookListSingleCard(NativeBasePage bindPage, String cardLayoutId) {
        super(bindPage, cardLayoutId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_booklist_single_stream_card;
    }

    @Override
    public String getType() {
        return "single";
    }

    @Override
    public void bindBookLists(List<BookList> bookLists) {
        if (bookLists == null) return;
        SingleBookListForInfoStream singleBookInfo = (SingleBookListForInfoStream) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_info1);
        // The layout may lack the slot view. In that case nothing is bound.
        if (singleBookInfo == null) return;
        if (bookLists.size() > 0) {
            singleBookInfo.setVisibility(View.VISIBLE);
            singleBookInfo.setBookListInfo(bookLists.get(0));
            singleBookInfo.setOnClickListener(this);
        } else {
            singleBookInfo.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the single slot's ID opens a detail page, using the first list, while every
            // click is tracked.
            case R.id.single_book_info1:
                JumpActivityUtil.openBookListDetail(getEvnetListener().getFromActivity(), bookLists.get(0).getBookListId(), null);
                break;
        }
        EventTrackAgent.onClick(v);
    }
}
