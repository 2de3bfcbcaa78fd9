/*
 * Reads a feed entry's "style" as "cd-var", parses both parts as integers, and maps the pair to a
 * card class through createCard. The new card is then filled from the entry's "data" object. Every
 * failure returns null instead of a card: a null entry, missing data, an empty or non-numeric
 * style, an unmapped pair, or a fill that fails.
 */
package com.qq.reader.module.feed.data.impl;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.Feed1PlusHor4BookCard;
import com.qq.reader.module.feed.card.Feed1PlusHor4BookCardWithChangeByNet;
import com.qq.reader.module.feed.card.Feed1PlusHor4BookCard_3;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.card.FeedEntranceCard;
import com.qq.reader.module.feed.card.FeedFirstColumn3VerListCard;
import com.qq.reader.module.feed.card.FeedHor4BookCard;
import com.qq.reader.module.feed.card.FeedHotSlideTagCard;
import com.qq.reader.module.feed.card.FeedHotTagCard;
import com.qq.reader.module.feed.card.FeedMultiTabGrid5x2HorBookUnitCard;
import com.qq.reader.module.feed.card.FeedPublish2BigPict4Card;
import com.qq.reader.module.feed.card.FeedPublish2BigPictCard;
import com.qq.reader.module.feed.card.FeedVIPReceiveBookCard;

import org.json.JSONObject;

/**
 * Builds the card of one entry of a feed page's "dataList". An entry is
 * {"style": "card-variant[-vipRead]", "data": {...}} (the same styles as the month area page);
 * the card is filled from "data". Unknown styles and data the card rejects give null.
 */
public class CardBuilder {

    public static BaseCard build(NativeBasePage page, JSONObject entry) {
        if (entry == null) {
            return null;
        }
        JSONObject data = entry.optJSONObject("data");
        String style = entry.optString("style");
        if (data == null || TextUtils.isEmpty(style)) {
            return null;
        }
        // Only the first two parts are read. "2-3-vipRead" gives cd 2 and var 3, "4" gives cd 4
        // with the default var 1, and "x-1" or "-3" fails to parse and gives null.
        String[] split = style.split("-");
        int cd;
        int var = 1;
        try {
            cd = Integer.parseInt(split[0]);
            if (split.length > 1) {
                var = Integer.parseInt(split[1]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        BaseCard card = createCard(page, cd, var);
        // fillData returning false discards the card that was already created.
        if (card == null || !card.fillData(data)) {
            return null;
        }
        return card;
    }

    /**
     * Same as build. Both names lead to the same path.
     */
    public static BaseCard createCard(NativeBasePage page, JSONObject entry) {
        return build(page, entry);
    }

    /**
     * Chooses the card class for cd and var, and passes both to its constructor. A pair that is
     * not mapped gives null.
     */
    static BaseCard createCard(NativeBasePage page, int cd, int var) {
        switch (cd) {
            case 2:
                // For cd 2, any var other than 2 or 3 falls back to Feed1PlusHor4BookCard.
                switch (var) {
                    case 2:
                        return new Feed1PlusHor4BookCardWithChangeByNet(page, cd, var);
                    case 3:
                        return new Feed1PlusHor4BookCard_3(page, cd, var);
                    default:
                        return new Feed1PlusHor4BookCard(page, cd, var);
                }
            case 3:
                return new FeedHor4BookCard(page, cd, var);
            case 4:
                // For cd 4, var 9 and 10 get the VIP card, and every other var gets the three-item
                // vertical list.
                if (var == 9 || var == 10) {
                    return new FeedVIPReceiveBookCard(page, cd, var);
                }
                return new FeedFirstColumn3VerListCard(page, cd, var);
            case 11:
                // For cd 11, var 1 gets one card and vars 2 to 4 get another. Any other var, e.g.
                // 5, gives null.
                if (var == 1) {
                    return new FeedPublish2BigPictCard(page, cd, var);
                } else if (var >= 2 && var <= 4) {
                    return new FeedPublish2BigPict4Card(page, cd, var);
                }
                return null;
            case 14:
                // For cd 14, only var 1 and var 2 are mapped, and any other var gives null.
                if (var == 1) {
                    return new FeedHotSlideTagCard(page, cd, var);
                } else if (var == 2) {
                    return new FeedHotTagCard(page, cd, var);
                }
                return null;
            case 16:
                return new FeedBannerCard(page, cd, var);
            case 17:
                return new FeedEntranceCard(page, cd, var);
            case 20:
                return new FeedMultiTabGrid5x2HorBookUnitCard(page, cd, var);
            default:
                return null;
        }
    }
}
