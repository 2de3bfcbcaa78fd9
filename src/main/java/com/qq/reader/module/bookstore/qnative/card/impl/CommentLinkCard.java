/*
 * Shows a book's comment summary card. parseData reads the title, book id and the comment and fan
 * counts from the JSON. attachView later binds those fields into the card's cached views, loads
 * the cover and sets click tracking on the read link and the book area. attachView only reads what
 * parseData stored, so it shows defaults or stale values if parsing was skipped or failed.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import org.json.JSONObject;

public class CommentLinkCard extends BaseCommentCard {
    /**
     * Starts at -1, but parseData overwrites it with 0 when the JSON has no bid, because optLong
     * falls back to 0.
     */
    public long bookId = -1;
    public String title;
    public String author;
    public String subtitle;
    String commentCount;
    String fansCount;
    /**
     * Reused across attachView calls instead of allocating a new builder on every bind.
     */
    StringBuilder commentText = new StringBuilder();
    private String origin;

    public CommentLinkCard(NativeBasePage ownerPage, String cardId, int style) {
        super(ownerPage, cardId, style);
    }

    @Override
    public void attachView() {
        TextView mBookName = ViewHolder.findCachedView(getCardRootView(),
                R.id.bookinfo_name);
        // An empty or null title leaves the view's current text in place rather than clearing it.
        if (!TextUtils.isEmpty(title))
            mBookName.setText(title);
        TextView mCommentCount = ViewHolder.findCachedView(getCardRootView(),
                R.id.comment_count);
        // Clearing first keeps a repeated bind from appending onto the previous text; for example,
        // counts "12" and "30" give 书评12 书友30.
        commentText.setLength(0);
        commentText.append("书评").append(commentCount);
        commentText.append(" 书友").append(fansCount);
        mCommentCount.setText(commentText.toString());
        ImageView bookCoverView = ViewHolder.findCachedView(getCardRootView(),
                R.id.bookinfo_cover);
        // Card type 9 takes its cover URL from Utility.E and every other type from
        // UniteCover.getCoverUrl, both keyed by bookId.
        YWImageLoader.displayImageWithConfig(bookCoverView, getCardType() == 9 ? Utility.E(bookId) : UniteCover.getCoverUrl(bookId), YWImageOptionUtil.getInstance().bookStoreCoverConfig());
        TextView readLink = ViewHolder.findCachedView(getCardRootView(), R.id.bookinfo_read);
        readLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTrackAgent.onClick(v);
            }

        });

        View book_view = ViewHolder.findCachedView(getCardRootView(), R.id.bookinfo_view);
        book_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // A null json returns false and leaves every field unchanged.
        if (json != null) {
            // Missing keys become empty strings, so the count line then shows only its labels.
            commentCount = json.optString("commentcount", "");
            fansCount = json.optString("fansNumber", "");
            title = json.optString("title", "");
            bookId = json.optLong("bid");
            origin = json.optString("origin", "");
            origin = "{\"origin\":\"" + origin + "\"}";
            return true;
        }
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_comment_link;
    }


}
