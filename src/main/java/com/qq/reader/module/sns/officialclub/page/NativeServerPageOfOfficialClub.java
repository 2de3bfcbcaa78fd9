/*
 * Base page for the official club tabs. The constructor reads the book id and ctype from the
 * bundle. applyJson pulls the related book object and the blacklist state out of the server JSON
 * and then hands the whole JSON to the parent's applyJson. copyDataFrom carries those fields from
 * another page. insertCard and addCard are the paths subclasses use to put cards into the shared
 * cards list and cardMap, and a card goes in only if its fillData accepts the data.
 */
package com.qq.reader.module.sns.officialclub.page;

import android.os.Bundle;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;

import org.json.JSONObject;

public abstract class NativeServerPageOfOfficialClub extends NativeCommonServerPage {





    /**
     * These defaults hold only until the constructor runs; a missing bundle key makes both read as
     * 0.
     */
    protected long bookId = 0;
    protected int ctype = -1;


    /**
     * 底透评论专区的关联书籍
     */
    public JSONObject bookForCommonZone;

    //是否已被拉黑
    public boolean isBlack = false;

    /**
     * Epoch value from blackUser.expireTime, 0 when that key is absent.
     */
    public long blackExpireTime;

    public NativeServerPageOfOfficialClub(Bundle bundle) {
        super(bundle);
        bookId = bundle.getLong("URL_BUILD_PERE_BOOK_ID");
        ctype = bundle.getInt("CTYPE");
    }

    @Override
    public void applyJson(JSONObject json) {
        // Only these reads are guarded; an exception is logged and super.applyJson still runs.
        // Without a blackUser object, isBlack and blackExpireTime keep their previous values.
        try {
            bookForCommonZone = json.optJSONObject("bookforommonzone");

            //解析拉黑信息
            JSONObject blackUser = json.optJSONObject("blackUser");
            if (blackUser != null) {
                isBlack = blackUser.optBoolean("isBlack", false);
                blackExpireTime = blackUser.optLong("expireTime");
            }
        } catch (Exception e) {
            Logger.e(className2, e.getMessage());
        }
        super.applyJson(json);
    }

    @Override
    public void copyDataFrom(NativeServerPage nativePage, boolean fulldata) {
        // Only full copies move these fields, and nativePage must be an instance of this class or
        // the cast throws.
        if (fulldata) {
            bookForCommonZone = ((NativeServerPageOfOfficialClub) nativePage).bookForCommonZone;
            isBlack = ((NativeServerPageOfOfficialClub) nativePage).isBlack;
            this.blackExpireTime = ((NativeServerPageOfOfficialClub) nativePage).blackExpireTime;
        }
    }

    /**
     * 插入卡片的处理
     */
    protected void insertCard(int idx, BaseCard card, Object json, long fromBid) {
        // The index is clamped into the valid range; for example, with 3 cards, Integer.MAX_VALUE
        // becomes 3 (append) and -5 becomes 0. postComment relies on this for its fallback.
        if (idx > cards.size()) {
            idx = cards.size();
        } else if (idx < 0) {
            idx = 0;
        }
        // cardMap is keyed by card type, so a later card of the same type replaces the map entry
        // while both stay in the list.
        if (card != null && card.fillData(json)) {
            card.setEventListener(getEventListener());
            card.mFromBid = fromBid;
            cards.add(idx, card);
            cardMap.put(card.getType(), card);
        }
    }

    /**
     * 正常添加卡片处理
     */
    protected void addCard(BaseCard card, Object json, long fromBid) {
        // Same rules as insertCard, but the card is appended at the end of the list.
        if (card != null && card.fillData(json)) {
            card.setEventListener(getEventListener());
            card.mFromBid = fromBid;
            cards.add(card);
            cardMap.put(card.getType(), card);
        }
    }

    public int getCtype() {
        return ctype;
    }

    @Override
    public boolean isOfficialClubPage() {
        return true;
    }
}
