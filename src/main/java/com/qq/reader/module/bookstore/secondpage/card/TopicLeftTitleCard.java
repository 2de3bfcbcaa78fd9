/*
 * Shows a title-only topic card. `parseData` copies the "title" and "pushName" fields into a
 * `TitleInfo` holder, and `attachView` writes them into the card's title view and records a column
 * exposure.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class TopicLeftTitleCard extends SecondPageBaseCard {
    /**
     * This holder is filled by `parseData` and read by `attachView`, so parsing must happen before
     * attaching.
     */
    TitleInfo titleInfo = new TitleInfo();

    public class TitleInfo {
        public String pushName;
        public String title;

        public TitleInfo() {
        }
    }

    public TopicLeftTitleCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_title_card_layout;
    }

    @Override
    public void attachView() {
        // `sequence` is stamped with the current time on every attach, before the title is set and
        // the exposure is recorded.
        this.sequence = System.currentTimeMillis();
        ((CardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title)).setCardTitle(0, this.titleInfo.title, this.titleInfo.pushName, null);
        statColumnExposure();
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        super.parseData(jSONObject);
        // A null JSON object rejects the card, leaving the title fields unchanged.
        if (jSONObject == null) {
            return false;
        }
        this.titleInfo.title = jSONObject.optString("title");
        this.titleInfo.pushName = jSONObject.optString("pushName");
        return true;
    }

    @Override
    protected void analysisStatData(JSONObject jSONObject) {
        // Stat info is built from "position" only when the card type is "topic_title". For any
        // other type, `mCardStatInfo` is not touched here.
        if (jSONObject != null && "topic_title".equals(this.mType)) {
            this.mCardStatInfo = new CardStatInfo(jSONObject.optString("position"));
        }
    }
}
