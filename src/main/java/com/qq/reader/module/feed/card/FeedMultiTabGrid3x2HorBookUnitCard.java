/*
 * A multi-tab feed card whose tabs are parsed from JSON as plain BookItems and shown one grid view
 * per tab, using the inherited tabModels, cardStyle and cardSubStyle.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.bookview.GroupOf3x2BookItemView;
import com.qq.reader.module.bookstore.qnative.item.BookItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedMultiTabGrid3x2HorBookUnitCard extends FeedMultiTabBaseCard<BookItem>{
    public int getCoverType(){
        return getBookCoverType();
    }

    @Override
    protected BookItem parseTabItem(int index, JSONObject obj) {
        // A null JSON object yields null instead of an item.
        if (obj == null) {
            return null;
        }
        BookItem tagBookItem = new BookItem();
        tagBookItem.parseData(obj);
        return tagBookItem;
    }

    @Override
    public List<View> createTabViews(){
        List<View> views = new ArrayList<>();
        for (int i = 0; i < tabModels.size(); i++) {
            GroupOf3x2BookItemView pageView = new GroupOf3x2BookItemView(getEvnetListener().getFromActivity());
            // Each page view gets the card style and substyle, its own tab index and the cover
            // type from getCoverType.
            pageView.setExtraInfo(cardStyle, cardSubStyle, i, getCoverType());
            views.add(pageView);
        }
        return views;
    }

    protected FeedMultiTabGrid3x2HorBookUnitCard() {
        super(null, null, 0, 0);
    }
}
