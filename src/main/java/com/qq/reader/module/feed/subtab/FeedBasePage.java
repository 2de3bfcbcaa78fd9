/*
 * Base for feed pages loaded from the server. applyJson turns each "dataList" entry into a card
 * through CardBuilder. It also sets an expire time at most ten minutes ahead, which
 * FeedBaseFragment.onUpdate checks before reloading. The fragment flips the ready and visible
 * flags and asks the page to report exposure for card index ranges. Hooks such as
 * needsForceRequest and notifyPageVisible do nothing here and return defaults.
 */
package com.qq.reader.module.feed.subtab;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.feed.data.impl.CardBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FeedBasePage extends NativeCommonServerPage {
    private boolean pageVisible = false;
    /**
     * Starts true. FeedBaseFragment sets it false in preparePullDownUpdate and true again after
     * onUpdate reloads.
     */
    private boolean ready = true;
    /**
     * Subclasses return true to make a pull-down reload ignore the expire time.
     */
    public boolean needsForceRequest() {
        return false;
    }
    public boolean getReady() {
        return ready;
    }
    public void setReady(boolean isReady) {
        ready = isReady;
    }
    public boolean isFreeTab() {
        return false;
    }
    public FeedBasePage(Bundle bundle) {
        super(bundle);
    }
    @Override
    public Class getFragmentClass() {
        return FeedBaseFragment.class;
    }

    /** The version of the feed protocol the page asks for; "" for pages that send none. */
    public String getPageVersion() {
        return "";
    }

    /** Whether this is the recommend tab's page. */
    public boolean isRecommendPage() {
        return false;
    }

    /** Drops the info-stream cards the page appended below its own cards. */
    public void clearStreamCards() {
    }

    public String getPageTag() {
        return "";
    }

    /** Fills the page anew from the JSON of its data. */
    public void bindData(JSONObject jsonObject) {
        refreshJson(jsonObject);
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void copyDataFrom(NativeServerPage page, boolean isLeft) {
    }

    @Override
    protected void parseExtraData(JSONObject data, JSONObject extension) {
    }

    @Override
    public void applyJson(JSONObject json) {
        // The parent applies the JSON before the code check, so this class only adds cards for
        // responses whose "code" is 0.
        super.applyJson(json);
        int code = json.optInt("code", -1);
        if (code != 0) {
            return;
        }
        JSONArray jsonArray = json.optJSONArray("dataList");
        // "expireTime" arrives in seconds and is converted to milliseconds. A time less than ten
        // minutes away is used as is. That includes a time already past, which makes the page
        // stale at once. For example, now + 5 min is kept, while now + 1 h, or no value, becomes
        // now + 10 min.
        long expireTime = json.optLong("expireTime", 0) * 1000;
        if (expireTime > 0) {
            if (expireTime - System.currentTimeMillis() < 10 * 60 * 1000) {
                setExpireTime(expireTime);
            } else {
                setExpireTime(System.currentTimeMillis() + 10 * 60 * 1000);
            }
        } else {
            setExpireTime(System.currentTimeMillis() + 10 * 60 * 1000);
        }
        // optJSONArray gives null when "dataList" is absent, which adds no cards.
        int length = jsonArray == null ? 0 : jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject cardJson = jsonArray.optJSONObject(i);
            BaseCard baseCard = CardBuilder.build(this, cardJson);
            if (baseCard != null) {
                getCards().add(baseCard);
                // cardMap keeps one card per type, so a later card of the same type replaces the
                // earlier one there. The list keeps both.
                cardMap.put(baseCard.getType(), baseCard);
            }
        }
    }

    /**
     * 上报可见范围内卡片的曝光
     *
     * @param firstVisibleIndex
     * @param lastVisibleIndex
     */
    public void exposeCards(int firstVisibleIndex, int lastVisibleIndex) {
        List<BaseCard> cards = getCards();
        if (cards == null) {
            return;
        }
        int length = cards.size();
        if (length <= 0) {
            return;
        }
        // Both indexes are inclusive, and the range is cut at the card count. If lastVisibleIndex
        // is below firstVisibleIndex, nothing is exposed.
        for (int i = firstVisibleIndex; i < length && i <= lastVisibleIndex; i++) {
            if (getCards().get(i) == null) {
                continue;
            }
            getCards().get(i).cardExposure();
        }
    }

    public boolean getPageVisible() {
        return pageVisible;
    }

    /** Told when the page becomes visible; pages that act on it override this. */
    protected void notifyPageVisible() {
    }

    /**
     * Only a change to visible calls notifyPageVisible. Becoming hidden only stores the flag.
     */
    public void setPageVisible(boolean pageVisible) {
        this.pageVisible = pageVisible;
        if (pageVisible) {
            notifyPageVisible();
        }
    }
}
