package com.qq.reader.module.feed.card.view;

import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.WindVaneBookItem;
import com.qq.reader.module.feed.card.FeedCommonBaseCard;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Same parsing as FeedWindVaneCard, but up to nine books and the girl layout.
 */
public class FeedWindVaneCard2Girl extends FeedCommonBaseCard {

    @Override
    protected String getListName() {
        return "bookList";
    }

    @Override
    protected int getDisplayCount() {
        // Nine entries are kept, so slots past index 4 need their own handlers, such as
        // FeedWindVaneCard2GirlBookClickListener.
        return 9;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_windvane_girl;
    }

    List<WindVaneBookItem> bookItems = new ArrayList<>();

    protected String reviewAvatar ;
    protected String reviewTitle ;

    protected FeedWindVaneCard2Girl(){
        super(null,null, 0,0);
    }

    @Override
    protected void parseExtra(JSONObject data) {
        super.parseExtra(data);
        // optString gives an empty string for a missing key, so a missing review field becomes ""
        // after parsing.
        reviewAvatar = data.optString("reviewAvatar");
        reviewTitle = data.optString("reviewTitle");
    }

    @Override
    protected Item createItem(int index,JSONObject data) {
        // Every entry becomes a WindVaneBookItem, stored at its index in bookItems, which the
        // click handlers cast back to.
        WindVaneBookItem item = new WindVaneBookItem();
        item.parseData(data);
        while (bookItems.size() <= index) {
            bookItems.add(null);
        }
        bookItems.set(index, item);
        return item;
    }

}
