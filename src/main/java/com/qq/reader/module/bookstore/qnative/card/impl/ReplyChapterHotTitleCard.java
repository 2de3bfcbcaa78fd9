/*
 * Renders a section title row for reply lists: parseData keeps the JSON title string, and
 * attachView puts it into the cached title widget with the right-hand part hidden and the divider
 * shown or hidden by the constructor flag. refresh reruns attachView after the base refresh, so
 * the view reflects the current fields.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class ReplyChapterHotTitleCard extends BaseCommentCard {
    private int index = 0;
    private String title = null;
    protected boolean showDivider = false;

    public ReplyChapterHotTitleCard(NativeBasePage feedEngineAdp, String cardId, int index, boolean showDivider) {
        super(feedEngineAdp, cardId, index);
        this.showDivider = showDivider;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_reply_common_card_title;
    }

    @Override
    public void attachView() {
        UnifyCardTitle titleView = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.layout_card_title);
        // Returning here also leaves the divider visibility unchanged, since the divider is set
        // only after this check.
        if (titleView == null) return;
        ViewHolder.findCachedView(getCardRootView(), R.id.layout_card_divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
        titleView.setStyle(7);
        titleView.setTitle(title);
        titleView.setRightPartVisibility(View.GONE);
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        // optString does not return null for a missing key, so an absent title still yields a
        // string that clears the shown text.
        title = data.optString("title");
        return true;
    }

    @Override
    public void refresh() {
        super.refresh();
        attachView();
    }
}
