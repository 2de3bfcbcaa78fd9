/*
 * Shows the list of further recommendations behind a book's end page on top of a generic native
 * page fragment, with pull-to-load-more turned on and next pages not taken from cache. When
 * doFunction receives a feed-removal action, the matching card is dropped from the held page and
 * the adapter is refreshed. If only the current-book card or nothing is left, a delayed handler
 * message makes handleMessageImp reload the whole page.
 */
package com.qq.reader.module.readpage.business.endpage.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.xx.reader.R;

import java.util.List;

public class NativePageFragmentForEngPageMore extends NativePageFragmentforOther
{

    @Override
    protected void configEmptyView()
    {
        // The empty state gets its own text, icon and view type 0, and configEmpty records that it
        // has been configured.
        emptyView.setContentText("\u6CA1\u6709\u66F4\u591A\u63A8\u8350\u5566").setIconResource(R.drawable.b37).setViewType(0);
        configEmpty = true;
    }

    @Override
    protected Boolean configCanPullLoadMore()
    {
        return Boolean.valueOf(true);
    }

    @Override
    public void doFunction(Bundle bundle)
    {
        String s = bundle.getString("KEY_ACTION");
        // Any other or missing action is ignored. Only the first card whose id equals the bid
        // string is removed, so later duplicates stay.
        if(!TextUtils.isEmpty(s) && s.equals("action_feed_recommend_info_flow_remove"))
        {
            s = bundle.getString("bid");
            if(mHoldPage != null && mHoldPage.getCards() != null)
            {
                List list = mHoldPage.getCards();
                for(int i = 0; i < list.size(); i++)
                {
                    if(s.equals(((BaseCard)list.get(i)).getCardId()))
                    {
                        mHoldPage.getCards().remove(i);
                        break;
                    }
                }
                list = mHoldPage.getCards();
                // Nothing left but the current book: reload the page after a short delay
                if(list.size() == 0 || list.size() == 1 && ((BaseCard)list.get(0)).getType().equals("include_this_book"))
                {
                    Message message = Message.obtain();
                    // Code 500003 is the one handleMessageImp turns into reLoadData. It is sent
                    // before the adapter update below, but the 500 ms delay makes the reload run
                    // after that update.
                    message.what = 500003;
                    if(mHandler != null)
                    {
                        mHandler.sendMessageDelayed(message, 500L);
                    }
                }
                mAdapter.setPage(mHoldPage);
                // An adapter that is still valid and already attached only needs a data refresh.
                // Otherwise it is attached anew so the list picks up the changed page.
                if(!mAdapter.needResetAdapter() && mXListView.getAdapter() != null)
                {
                    mAdapter.notifyDataSetChanged();
                    return;
                } else
                {
                    mXListView.setAdapter(mAdapter);
                    return;
                }
            }
        }
    }

    @Override
    protected boolean handleMessageImp(Message message)
    {
        switch(message.what)
        {
        // This code is handled here and reported as consumed, and every other code goes to the
        // base fragment.
        case 500003: 
            reLoadData();
            break;

        default:
            return super.handleMessageImp(message);
        }
        return true;
    }

    @Override
    protected boolean isNextPageUseCache()
    {
        // Returning false means each further page is requested instead of being served from cache.
        return false;
    }
}
