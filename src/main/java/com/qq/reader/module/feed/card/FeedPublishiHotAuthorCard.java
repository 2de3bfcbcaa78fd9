/*
 * Defines a feed card with one author header, parsed from the card-level JSON, above up to four
 * books from "bookList", each read as a FreeItem. The author fields are package-visible so the
 * author click listener can read them for the jump.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedPublishiHotAuthorCard extends FeedCommonBaseCard {
    /**
     * There are four book slots, and getDisplayCount returns this length, so at most four books
     * are shown.
     */
    private int[] bookIds = new int[]{R.id.layout_book_1, R.id.layout_book_2, R.id.layout_book_3, R.id.layout_book_4};
    String authorId;
    String imageUrl;
    String authorTitle;
    private String authorDesc;

    public FeedPublishiHotAuthorCard(NativeBasePage bindPage, int itemSpacing, int align) {
        super(bindPage, "FeedHotAuthorCard", itemSpacing, align);
    }

    @Override
    protected void parseExtra(JSONObject jsonObject) {
        // Base parsing runs first. Then each author field falls back to optString's default when
        // its key is absent.
        super.parseExtra(jsonObject);
        authorId = jsonObject.optString("authorId");
        imageUrl = jsonObject.optString("imageUrl");
        authorTitle = jsonObject.optString("authorTitle");
        authorDesc = jsonObject.optString("authorDesc");
    }

    @Override
    protected Item createItem(int index, JSONObject json) {
        FreeItem freeItem = new FreeItem();
        freeItem.parseData(json);
        return freeItem;
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // Besides returning true, this call stores a decoration with radius 16 on every corner and
        // margins 12, 8, 12, 8, so calling it has a side effect.
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.radius(16, 16, 16, 16);
        builder.margin(12, 8, 12, 8);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    protected int getDisplayCount() {
        return bookIds.length;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_author_des_4hor_book;
    }

    @Override
    protected String getListName() {
        return "bookList";
    }
}
