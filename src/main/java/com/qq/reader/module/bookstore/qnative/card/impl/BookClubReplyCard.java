/*
 * Shows one book-club reply from a single parsed CommentAndReplyItem. parseData fills the item
 * list with that one item, and attachView writes the reply's user name, text and publish time into
 * the layout.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.CommentAndReplyItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * One reply of a book-club comment. The card holds the parsed reply as its only item; type is the
 * reply type the page built it with (sent back with the reply's actions).
 */
public class BookClubReplyCard extends BaseCard {
    protected String cardName = "BookClubReplyCard";
    /**
     * Fixed when the card is made; only read back through getCardType.
     */
    private final int cardType;

    public BookClubReplyCard(NativeBasePage bindPage, String cardId, int type) {
        super(bindPage, cardId);
        this.cardType = type;
    }

    public int getCardType() {
        return cardType;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.bookclub_reply_agree;
    }

    @Override
    public void attachView() {
        // If no reply item has been parsed, the view is left as it is.
        if (getItemList().isEmpty() || !(getItemList().get(0) instanceof CommentAndReplyItem)) {
            return;
        }
        CommentAndReplyItem item = (CommentAndReplyItem) getItemList().get(0);
        View root = getCardRootView();
        ((TextView) ViewHolder.findCachedView(root, R.id.reply_user_name)).setText(item.getUser().username);
        ((TextView) ViewHolder.findCachedView(root, R.id.reply_content)).setText(item.getContent());
        TextView time = (TextView) ViewHolder.findCachedView(root, R.id.reply_time);
        time.setText(item.publishTimeText);
        // When the reply has no publish time text, the time line is hidden instead of being left
        // as an empty row.
        time.setVisibility(TextUtils.isEmpty(item.publishTimeText) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected boolean parseData(JSONObject json) {
        // A null object fails the parse. Any other object yields a reply item, whatever fields it
        // holds.
        if (json == null) {
            return false;
        }
        CommentAndReplyItem item = new CommentAndReplyItem();
        item.parseData(json);
        // Clearing comes after parsing, and the list then holds exactly this one reply, replacing
        // any earlier one.
        getItemList().clear();
        addItem(item);
        return true;
    }
}
