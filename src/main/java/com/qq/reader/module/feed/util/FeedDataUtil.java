package com.qq.reader.module.feed.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the display parameters of a feed card from its json.
 */
public class FeedDataUtil {

    /**
     * The cover-tag mask of a card: all groups, less those listed in "excludeSup" (codes 0..3).
     */
    public static int getCardParams(JSONObject card) {
        int mask = FeedCardCoverTagUtil.ALL_SUP_FLAGS;
        if (card == null) {
            return mask;
        }
        JSONArray exclude = card.optJSONArray("excludeSup");
        if (exclude != null) {
            for (int i = 0; i < exclude.length(); i++) {
                mask = FeedCardCoverTagUtil.removeTag(mask, exclude.optInt(i, -1));
            }
        }
        return mask;
    }

    /**
     * The book style of a column: its variant number, 1 (plain list) when it has none.
     */
    public static int getCategoryType(int cardType) {
        return cardType > 0 ? cardType : 1;
    }

    /**
     * The kind of cover tag a book's tag info carries (FeedCardCoverTagUtil.TAG_TYPE_*).
     */
    public static int parseTag(JSONObject tagInfo) {
        if (tagInfo == null) {
            return FeedCardCoverTagUtil.TAG_TYPE_DEFAULT;
        }
        if (tagInfo.has("rank")) {
            return FeedCardCoverTagUtil.TAG_TYPE_RANK;
        }
        if (tagInfo.has("limitFree") || tagInfo.has("free")) {
            return FeedCardCoverTagUtil.TAG_TYPE_LIMIT_FREE;
        }
        if (tagInfo.has("finished")) {
            return FeedCardCoverTagUtil.TAG_TYPE_BOOK_STATE;
        }
        return FeedCardCoverTagUtil.TAG_TYPE_DEFAULT;
    }
}
