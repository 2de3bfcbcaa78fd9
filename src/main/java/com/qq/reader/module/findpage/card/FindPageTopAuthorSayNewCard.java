/*
 * Pinned variant of the author-say card. It shows the top tag, hides both dividers, and reports
 * exposure as event_C302 and play as event_C303, each with an origin mapped from 13. Parsing
 * rejects the card once its adinfo closeTime has passed and otherwise defers to
 * FindPageAuthorSayNewCard.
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

public class FindPageTopAuthorSayNewCard extends FindPageAuthorSayNewCard implements ITopCardClassify {

    public FindPageTopAuthorSayNewCard(NativeBasePage bindPage, String ecardId, int screenState) {
        // Passes an empty string for the parent's last constructor argument.
        super(bindPage, ecardId, screenState, "");

    }

    @Override
    protected void reportPlayStat() {
        Map<String, String> typeMap = new HashMap<>();
        typeMap.put("origin", FindPageStat.mapStatCode(getStatOrigin()));
        RDM.stat("event_C303", typeMap, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportExposure() {
        Map<String, String> typeMap = new HashMap<>();
        typeMap.put("origin", FindPageStat.mapStatCode(getStatOrigin()));
        // The same origin mapping is used for both events, so exposure and play counts can be
        // compared per origin.
        RDM.stat("event_C302", typeMap, ReaderApplication.getApplicationImp());
    }

    @Override
    public void attachView() {
        super.attachView();
        // Both dividers are hidden after the parent has bound, so the parent cannot show them
        // again during this bind.
        View view = ViewHolder.get(getCardRootView(), R.id.card_divider);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        View bottomview = ViewHolder.get(getCardRootView(), R.id.bottom_divider);
        if (bottomview != null) {
            bottomview.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonCardRoot) throws Exception {
        if (jsonCardRoot == null) {
            return false;
        }

        JSONObject adInfo = jsonCardRoot.optJSONObject("adinfo");
        if (adInfo != null) {
            // closeTime is in seconds and is scaled to milliseconds. Example: 100 becomes 100000.
            // If adinfo is present without closeTime, it reads 0 and the card is dropped; if
            // adinfo is absent, no expiry check is made.
            long closeTime = adInfo.optLong("closeTime") * 1000;
            if (System.currentTimeMillis() > closeTime) {
                return false;
            }
        }
        return super.parseData(jsonCardRoot);
    }

    @Override
    protected boolean isShowTopTag() {
        return true;
    }

    /**
     * 13 is passed to FindPageStat.mapStatCode for the "origin" value of this card's events.
     */
    public int getStatOrigin() {
        return 13;
    }
}
