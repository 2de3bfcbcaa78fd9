/*
 * Binds a title card: parseData takes the card id from the JSON "type" field and the title from
 * "title", and the setters can later replace the title, reply count and no-reply flag. attachView
 * writes these fields into the title text and the tip view, and refresh runs it again after the
 * parent refresh so setter changes become visible.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.view.EmptyView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

import org.json.JSONObject;

public class BookClubChapterEndTitleCard extends BookClubTitleCard
{
    private String cardId = null;
    private String title = null;
    private boolean showNoReply = false;
    private int replyCount = 0;

    public BookClubChapterEndTitleCard(NativeBasePage nativebasepage, String s, int i)
    {
        super(nativebasepage, s, i);
    }

    @Override
    public void setReplyCount(int i)
    {
        replyCount = i;
    }

    @Override
    public void setShowNoReply(boolean flag)
    {
        showNoReply = flag;
    }

    @Override
    public void setTitle(String s)
    {
        title = s;
    }

    @Override
    public void attachView()
    {
        // If the title view is absent, the method returns before the tip view is touched.
        TextView textview = (TextView)ViewHolder.findCachedView(getCardRootView(), R.id.card_title_text);
        if(textview == null)
        {
            return;
        }
        // For example, title "Replies" with count 3 shows "Replies(3)", while a count of 0 or
        // below shows the title alone.
        if(replyCount > 0)
            textview.setText(title + "(" + replyCount + ")");
        else
            textview.setText(title);
        View view = ViewHolder.findCachedView(getCardRootView(), R.id.card_title_tip);
        EmptyView emptyview = (EmptyView)view;
        if(showNoReply)
        {
            // The tip reuses an EmptyView, filling it with the app's no-reply string only while
            // showNoReply is set.
            emptyview.setViewType(0);
            emptyview.setContentText(ReaderApplication.getApplicationImp().getString(R.string.bookclub_none_reply));
            view.setVisibility(View.VISIBLE);
        } else
        {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonobject)
        throws Exception
    {
        // The same "type" value is stored in the cardId field and passed to setCardId; a missing
        // key yields an empty string from optString.
        setCardId(cardId = jsonobject.optString("type"));
        title = jsonobject.optString("title");
        return true;
    }

    @Override
    public void refresh()
    {
        // Re-applying attachView after the parent refresh makes values changed through the setters
        // appear without a new parse.
        super.refresh();
        attachView();
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.localstore_card_title_chapterend;
    }
}
