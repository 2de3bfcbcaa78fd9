package com.qq.reader.module.feed.card.view;

import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.WindVaneBookItem;
import com.qq.reader.module.feed.card.FeedCommonBaseCard;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Feed card showing up to five WindVaneBookItem entries from the "bookList" array. Listeners
 * FeedWindVaneCardFirstBookClickListener to FeedWindVaneCardFifthBookClickListener read
 * bookItems at index 0 to 4.
 */
public class FeedWindVaneCard extends FeedCommonBaseCard {

    @Override
    protected String getListName() {
        return "bookList";
    }

    @Override
    protected int getDisplayCount() {
        return 5;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_windvane;
    }

    List<WindVaneBookItem> bookItems;

    protected String reviewAvatar ;
    protected String reviewTitle ;

    protected FeedWindVaneCard(){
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
        // listeners cast back to.
        WindVaneBookItem item = new WindVaneBookItem();
        item.parseData(data);
        if (bookItems == null) {
            bookItems = new ArrayList<>();
        }
        while (bookItems.size() <= index) {
            bookItems.add(null);
        }
        bookItems.set(index, item);
        return item;
    }

}
