/*
 * Title card heading the reply list. parseData keeps the title from JSON. attachView shows the
 * divider per the constructor flag, applies title style 7, and shows the bound page's reply count
 * as the subtitle. refresh reruns attachView so the count picks up page changes.
 */
package com.qq.reader.module.sns.reply.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.reply.page.NativeServerPageOfComment;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * desc :   评论列表的标题卡片
 */
public class ReplyCommonTitleCard extends BaseCommentCard
{

    /**
     * Set only by the four-argument constructor. Otherwise the divider stays hidden.
     */
    private boolean showDivider = false;
    private String title = null;

    /**
     * Reads replyCount from the bound page. If the page is not a NativeServerPageOfComment or is
     * null, the exception is logged and 0 is returned, which clears the subtitle.
     */
    private int getCommentCount()
    {
        int ret = 0;
        try
        {
            NativeServerPageOfComment page = (NativeServerPageOfComment) getBindPage();
            ret = page.replyCount;
        } catch (Exception e)
        {
            Logger.w(cardName, e.getMessage());
        }
        return ret;
    }

    public ReplyCommonTitleCard(NativeBasePage page, String cardId, int cardType)
    {
        super(page, cardId, cardType);
    }

    public ReplyCommonTitleCard(NativeBasePage page, String cardId, int cardType,
                                boolean showDivider)
    {
        super(page, cardId, cardType);
        this.showDivider = showDivider;
    }

    @Override
    public void attachView()
    {
        View divider = ViewHolder.findCachedView(getCardRootView(),
                R.id.layout_card_divider);
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        UnifyCardTitle titleView = ViewHolder.findCachedView(getCardRootView(),
                R.id.layout_card_title);
        // The divider is already set before this check, so a layout without a title view still
        // gets its divider state.
        if (null == titleView)
            return;
        titleView.setStyle(7);

        int count = getCommentCount();
        titleView.setTitle(title);
        // The subtitle shows only a positive count. A count of 0 clears it.
        if (count > 0)
        {
            titleView.setSubTitle(count + "");
        } else
        {
            titleView.setSubTitle("");
        }
        titleView.setRightPartVisibility(View.GONE);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception
    {
        // optString gives an empty string when "title" is absent, so parsing never fails on a
        // missing title.
        title = json.optString("title");
        return true;
    }

    @Override
    public void refresh()
    {
        super.refresh();
        // Rebinding after the base refresh updates the count shown in the subtitle.
        attachView();
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.qr_reply_common_card_title;
    }

}
