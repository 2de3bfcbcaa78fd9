/*
 * Serves as the top piece of the wind-vane group. It shows a title only when "topDesc" has text,
 * and its decoration rounds just the top two corners.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedWindVaneRoundTopCard extends FeedWindVaneBaseCard {
    private String topDesc;
    private String bookCountDesc;

    public FeedWindVaneRoundTopCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, "FeedWindVaneRoundTopCard");
    }

    @Override
    public void attachView() {
       UnifyCardTitle mCardTitle = (UnifyCardTitle)ViewHolder.findCachedView(getCardRootView(),R.id.layout_card_title);
       if(mCardTitle == null){
           return;
       }
       // The title is hidden first and shown again only for non-empty text. A missing "topDesc"
       // parses to an empty string, so the card then stays without a title.
       mCardTitle.setVisibility(View.GONE);
       if (!TextUtils.isEmpty(topDesc)) {
           mCardTitle.setVisibility(View.VISIBLE);
           mCardTitle.setTitle(topDesc);
           mCardTitle.setRightPartVisibility(View.GONE);
       }

    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        // A bottom margin of 0 and top-only corner radii (12, 12, 0, 0) keep the lower edge flat,
        // unlike the all-round 12 radius of the history card.
        builder.margin(12, 0, 12, 0);
        builder.backgroundColor(com.xx.pay.R.color.common_color_gray0);
        builder.radius(12, 12, 0, 0);
        builder.padding(12, 0, 12, 0);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        if(object == null){
            return false;
        }
        // optString never returns null here, so a missing key gives an empty string, and the
        // method accepts any non-null object.
        topDesc = object.optString("topDesc");
        bookCountDesc = object.optString("bookCount");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_wind_vane_round_top;
    }
}
