package com.qq.reader.module.feed.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.xx.reader.R;

import org.json.JSONObject;

/**
 * Corner tags ("superscripts") on book covers. The server sends a corner type per book
 * (10 free, 11 discount, 13 finished, 14 vip); a card allows some tag groups through a bit mask
 * (bit n = group n, cleared by the card's "excludeSup" list). A cover shows the book's corner
 * type only when its group is allowed.
 */
public class FeedCardCoverTagUtil {

    public static final int CORNER_FREE = 10;
    public static final int CORNER_DISCOUNT = 11;
    public static final int CORNER_FINISH = 13;
    public static final int CORNER_VIP = 14;

    /** group bits, indexed by the codes of "excludeSup" (0..3) */
    public static final int SUP_FLAG_TYPE_0 = 1;
    public static final int SUP_FLAG_TYPE_1 = 1 << 1;
    public static final int SUP_FLAG_TYPE_2 = 1 << 2;
    public static final int SUP_FLAG_TYPE_3 = 1 << 3;
    public static final int ALL_SUP_FLAGS = SUP_FLAG_TYPE_0 | SUP_FLAG_TYPE_1 | SUP_FLAG_TYPE_2 | SUP_FLAG_TYPE_3;

    public static final int TAG_FIRST_SUP = SUP_FLAG_TYPE_0;
    public static final int TAG_SECOND_SUP = SUP_FLAG_TYPE_1;
    public static final int TAG_THIRD_SUP = SUP_FLAG_TYPE_2;
    public static final int TAG_ALL = ALL_SUP_FLAGS;

    /** masks of the card styles */
    public static final int TAG_STYLE_NORMAL = TAG_FIRST_SUP | TAG_SECOND_SUP;
    public static final int TAG_STYLE_THREE = TAG_FIRST_SUP | TAG_SECOND_SUP | TAG_THIRD_SUP;
    public static final int TYPE_DEFAULT = TAG_ALL;
    public static final int DEFAULT_STYLE = TAG_ALL;
    public static final int STYLE_FEED = TAG_ALL;
    public static final int COVER_TAG_DEFAULT = TAG_ALL;
    public static final int COVER_TAG_STYLE = TAG_ALL;
    public static final int AUDIO_COVER_TAG = TAG_ALL;
    public static final int AUDIO_TAG_TYPE = TAG_ALL;
    public static final int COVER_TAG_TYPE_AUDIO = TAG_ALL;
    public static final int defaultCoverType = TAG_ALL;
    public static final int secondaryCoverType = TAG_STYLE_NORMAL;
    public static final int COVER_TYPE_SITE_27 = TAG_STYLE_THREE;

    /** extra cover flags of the author's books ("ext.tag" 1..3) */
    public static final int COVER_TAG_EXT_1 = 1 << 4;
    public static final int COVER_TAG_EXT_2 = 1 << 5;
    public static final int COVER_TAG_EXT_3 = 1 << 6;

    /** which field of a book's tag info gives its tag */
    public static final int TAG_TYPE_DEFAULT = 0;
    public static final int TAG_TYPE_BOOK_STATE = 1;
    public static final int TAG_TYPE_LIMIT_FREE = 2;
    public static final int TAG_TYPE_RANK = 3;

    /** The group bit of a corner type, 0 for none. */
    public static int getTagGroup(int cornerType) {
        switch (cornerType) {
            case CORNER_FREE:
                return SUP_FLAG_TYPE_0;
            case CORNER_DISCOUNT:
                return SUP_FLAG_TYPE_1;
            case CORNER_FINISH:
                return SUP_FLAG_TYPE_2;
            case CORNER_VIP:
                return SUP_FLAG_TYPE_3;
            default:
                return 0;
        }
    }

    /** The corner type to show for a book under the allowed mask, 0 when none is shown. */
    public static int getCoverTag(int cornerType, int allowed) {
        int group = getTagGroup(cornerType);
        return group != 0 && (group & allowed) != 0 ? cornerType : 0;
    }

    public static int convertCoverTag(int coverTag, int style) {
        return getCoverTag(coverTag, style);
    }

    /** Clears group {@code type} (0..3) from the mask. */
    public static int removeTag(int mask, int type) {
        if (type < 0 || type > 3) {
            return mask;
        }
        return mask & ~(1 << type);
    }

    public static int cornerTypeOf(String cornerMark) {
        if (TextUtils.equals(cornerMark, "free")) {
            return CORNER_FREE;
        } else if (TextUtils.equals(cornerMark, "discount")) {
            return CORNER_DISCOUNT;
        } else if (TextUtils.equals(cornerMark, "finish")) {
            return CORNER_FINISH;
        } else if (TextUtils.equals(cornerMark, "vip")) {
            return CORNER_VIP;
        }
        return 0;
    }

    /** The corner type of a book's json: "coverTag" (number) or "cornermark" (name). */
    public static int parseCoverTag(JSONObject json) {
        if (json == null) {
            return 0;
        }
        int tag = json.optInt("coverTag", 0);
        if (tag == 0) {
            tag = cornerTypeOf(json.optString("cornermark", null));
        }
        return tag;
    }

    /** The corner type from a book's tag info for the kind of tag the column shows. */
    public static int parseTag(JSONObject tagInfo, int tagType) {
        if (tagInfo == null) {
            return 0;
        }
        switch (tagType) {
            case TAG_TYPE_BOOK_STATE:
                return tagInfo.optInt("finished", 0) == 1 ? CORNER_FINISH : 0;
            case TAG_TYPE_LIMIT_FREE:
                return tagInfo.optInt("limitFree", tagInfo.optInt("free", 0)) == 1 ? CORNER_FREE : 0;
            case TAG_TYPE_RANK:
                return tagInfo.optInt("rank", 0);
            default:
                return parseCoverTag(tagInfo);
        }
    }

    public static int parseTag(String tagInfo, int tagType) {
        if (TextUtils.isEmpty(tagInfo)) {
            return 0;
        }
        try {
            return parseTag(new JSONObject(tagInfo), tagType);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Shows the corner tag of a cover, or hides the view when the style does not allow it. */
    public static void setCoverTag(ImageView view, int coverTag, int style) {
        if (view == null) {
            return;
        }
        int tag = getCoverTag(coverTag, style);
        if (tag == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setImageResource(R.drawable.feed_cover_tag);
        view.setImageLevel(tag);
        view.setVisibility(View.VISIBLE);
    }
}
