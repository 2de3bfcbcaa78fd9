/*
 * Base for the fans-club server pages. The constructor reads the book id and content type from the
 * page arguments. applyJson keeps the response's "book" object before handing the JSON to the
 * parent parser. addCommentCard is the shared path by which subclasses keep a filled comment card.
 */
package com.qq.reader.module.sns.fansclub.pages;

import android.os.Bundle;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;

import org.json.JSONObject;

/**
 * 书友圈的native页
 */
public abstract class NativeServerPageOfFansClub extends NativeCommonServerPage {

    protected long bookId = 0;
    public JSONObject bookInfo;
    protected int ctype = -1;

    public NativeServerPageOfFansClub(Bundle arguments) {
        super(arguments);
        // Bundle.getInt returns 0 for a missing key, so ctype ends up 0 rather than -1 when
        // "CTYPE" is absent.
        bookId = arguments.getLong("URL_BUILD_PERE_BOOK_ID");
        ctype = arguments.getInt("CTYPE");
    }

    /**
     * 用json填充数据
     */
    @Override
    public void applyJson(JSONObject jsonObject) {
        try {
            bookInfo = jsonObject.optJSONObject("book");
        } catch (Exception e) {
            Logger.e(className2, e.getMessage());
        }
        super.applyJson(jsonObject);
    }

    @Override
    public void copyDataFrom(NativeServerPage srcPage, boolean needCopyData) {
        if (needCopyData) {
            bookInfo = ((NativeServerPageOfFansClub) srcPage).bookInfo;
        }
    }

    protected void addCommentCard(BaseCommentCard card, Object json,
                                  long mFromBid) {
        // A card is kept only when fillData accepts the JSON; it then gets the page's event
        // listener and the given book id, and is registered in both cards and cardMap under its
        // type.
        if (card != null && card.fillData(json)) {
            card.setEventListener(getEventListener());
            card.mFromBid = mFromBid;
            cards.add(card);
            cardMap.put(card.getType(), card);
        }
    }

    public int getCtype() {
        return ctype;
    }

    @Override
    public boolean isExpired() {
        return true;
    }
}
