/*
 * Reads a book's JSON into a BookItem, adds the item type, alg and stat params, and builds a fresh
 * BookModel keyed by the book id to hold the list's extras. bindView fills the cover, name, intro
 * and author views. When the model's showRanking is set, it puts the row's rank before the name.
 * onItemClick opens the book detail with the stat params, plus a bundle with the category type
 * when a subclass supplies one. A subclass hooks in by setting model.showRanking before parsing
 * and by overriding getCategoryType.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.component.imageloader.YWImageLoader;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * A book row of a list card: the book's JSON read as a BookItem, shown in the row's
 * cover, name, intro and author views; a tap opens the book's detail.
 */
public class ListBookItem extends ListItem {

    /** The list's extras of the book (prices, rank, bundle) and its stat params. */
    public static class BookModel {
        /**
         * showRanking decides whether bindView puts the rank before the title. rank is rewritten
         * on every bind from the row position.
         */
        public boolean showRanking;
        public int rank;
        private final String bid;
        private String origin = "";
        private String statParams = "";
        private String originalPrice;
        private String discountPrice;
        private String bundleKey;

        public BookModel(String bid) {
            this.bid = bid;
        }

        public String getBid() {
            return bid;
        }

        /** Reads origin and the raw params from the entry's "stat_params". */
        public void bindStatParams(JSONObject json) {
            // A null entry, or one without stat_params, leaves origin and statParams as they were,
            // which is empty for a new model.
            JSONObject stat = json == null ? null : json.optJSONObject("stat_params");
            if (stat != null) {
                origin = stat.optString("origin");
                statParams = stat.toString();
            }
        }

        public String getOrigin() {
            return origin;
        }

        /**
         * Returns origin unchanged, the same value as getOrigin.
         */
        public String getParsedOrigin() {
            return origin;
        }

        public String getStatParams() {
            return statParams;
        }

        public void setOriginalPrice(String originalPrice) {
            this.originalPrice = originalPrice;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public void setDiscountPrice(String discountPrice) {
            this.discountPrice = discountPrice;
        }

        public String getDiscountPrice() {
            return discountPrice;
        }

        public void setBundleKey(String bundleKey) {
            this.bundleKey = bundleKey;
        }

        public String getBundleKey() {
            return bundleKey;
        }
    }

    protected final BookItem book = new BookItem();
    /**
     * This model is replaced on every parseData. It starts with an empty bid so that showRanking
     * can be set before the first parse, as the rank board subclass does in its constructor.
     */
    protected BookModel model = new BookModel("");
    private int bookCoverType = FeedCardCoverTagUtil.TYPE_DEFAULT;
    private int itemType;

    @Override
    public void parseData(JSONObject json) {
        book.parseData(json);
        // Reads "type" and falls back to "itemType" when it is absent; with neither key the value
        // is 0.
        itemType = json.optInt("type", json.optInt("itemType"));
        // A null alg from the book is stored as an empty string.
        mAlg = book.getAlg() == null ? "" : book.getAlg();
        JSONObject stat = json.optJSONObject("stat_params");
        // When stat_params is missing, mStatParamString is reset to empty rather than keeping an
        // earlier value.
        mStatParamString = stat != null ? stat.toString() : "";
        // showRanking is carried over to the new model so a flag set before parsing survives.
        // Prices and the bundle key set on the old model are dropped with it.
        boolean showRanking = model.showRanking;
        // The bid is the decimal text of the parsed book id, for example 12345 becomes "12345".
        model = new BookModel(String.valueOf(book.getBookId()));
        model.showRanking = showRanking;
        model.bindStatParams(json);
    }

    public long getBookId() {
        return book.getBookId();
    }

    /** The kind of book the row is (as the server's "type" gives it). */
    public int getItemType() {
        return itemType;
    }

    /** The category type the detail page is opened with; -1 when the list gives none. */
    protected int getCategoryType() {
        return -1;
    }

    public void setBookCoverType(int type) {
        bookCoverType = type;
    }

    @Override
    public void bindView(View view, int position, boolean highlighted) {
        // The rank counts from 1. With showRanking set, position 0 shows "1. " before the title
        // and position 4 shows "5. ".
        model.rank = position + 1;
        ImageView cover = ViewHolder.findCachedView(view, R.id.book_cover);
        if (cover != null) {
            YWImageLoader.displayImage(cover, book.getCoverUrl());
        }
        setText(view, R.id.book_name, model.showRanking ? model.rank + ". " + book.getTitle() : book.getTitle());
        setText(view, R.id.book_intro, book.getIntro());
        setText(view, R.id.book_author, book.getAuthor());
    }

    /**
     * Sets the text only when the row layout has a view with that id; rows without it are left
     * alone.
     */
    private static void setText(View row, int id, CharSequence text) {
        TextView textView = ViewHolder.findCachedView(row, id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public void onItemClick(ListCardCommon card, View view, int position, IEventListener listener) {
        // The tap is ignored when there is no listener, no activity, or no positive book id.
        if (listener == null || listener.getFromActivity() == null || getBookId() <= 0) {
            return;
        }
        android.os.Bundle extras = null;
        int categoryType = getCategoryType();
        // -1 means no category, so extras stays null. Any other value is passed under
        // BOOK_INFO_CATEGORY_TYPE.
        if (categoryType != -1) {
            extras = new android.os.Bundle();
            extras.putInt("BOOK_INFO_CATEGORY_TYPE", categoryType);
        }
        JumpActivityUtil.goBookDetail(listener.getFromActivity(), String.valueOf(getBookId()), mStatParamString, extras, null);
    }
}
