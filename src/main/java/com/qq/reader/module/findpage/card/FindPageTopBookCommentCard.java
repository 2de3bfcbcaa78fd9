/*
 * Pinned book comment card. It hides the divider, the original-book row and the reply area,
 * reports exposure as event_C302 on every bind, and adds event_C303 to the parent's reply-click
 * stat, both with an origin mapped from 14. Parsing rejects the card once its adinfo closeTime has
 * passed. It also reports second origin "2", an empty ad id and isTopped true.
 */
package com.qq.reader.module.findpage.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.card.impl.ITopCardClassify;
import com.qq.reader.module.findpage.data.FindPageStat;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPageTopBookCommentCard extends FindPageBookCommentCard implements ITopCardClassify {

    public FindPageTopBookCommentCard(NativeBasePage bindPage, String ecardId, int screenState, int bid, int fromCard, int commentId) {
        super(bindPage, ecardId, screenState, bid, "", fromCard, "", commentId);
    }

    private void reportExposeStat() {
        Map<String, String> typeMap = new HashMap<>();
        typeMap.put("origin", FindPageStat.mapStatCode(getStatOrigin()));
        RDM.stat("event_C302", typeMap, ReaderApplication.getApplicationImp());

    }

    @Override
    protected void statReplyClick() {
        // The parent's reply statistics run first, and the pinned-card event is sent on top of
        // them.
        super.statReplyClick();
        Map<String, String> typeMap = new HashMap<>();
        typeMap.put("origin", FindPageStat.mapStatCode(getStatOrigin()));
        RDM.stat("event_C303", typeMap, ReaderApplication.getApplicationImp());
    }

    @Override
    public void attachView() {
        super.attachView();
        View view = ViewHolder.get(getCardRootView(), R.id.card_divider);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // These two views are hidden without a null check, so the inherited layout must contain
        // both ids.
        View convenientWrite = ViewHolder.get(getCardRootView(), R.id.ll_origin_book_info);
        View reply_data = ViewHolder.get(getCardRootView(), R.id.out_reply_rl);
        reply_data.setVisibility(View.GONE);
        convenientWrite.setVisibility(View.GONE);
        // Sent on every attachView, so each rebind counts as another exposure.
        reportExposeStat();
    }

    @Override
    protected boolean parseData(JSONObject jsonCardRoot) {
        if (jsonCardRoot == null) {
            return false;
        }

        JSONObject adInfo = jsonCardRoot.optJSONObject("adinfo");
        if (adInfo != null) {
            // Seconds are scaled to milliseconds. A present adinfo with no closeTime reads 0, and
            // the card is rejected.
            long closeTime = adInfo.optLong("closeTime") * 1000;
            if (System.currentTimeMillis() > closeTime) {
                return false;
            }
        }

        // Unexpired or unbounded cards are parsed by the parent without an adId, since getAdId
        // below always returns "".
        return super.parseData(jsonCardRoot);
    }

    @Override
    protected String getSecondOrigin() {
        return "2";
    }

    @Override
    protected String getAdId() {
        return "";
    }

    @Override
    public boolean isTopped() {
        return true;
    }

    /**
     * 14 is passed to FindPageStat.mapStatCode for the "origin" value.
     */
    public int getStatOrigin() {
        return 14;
    }
}
