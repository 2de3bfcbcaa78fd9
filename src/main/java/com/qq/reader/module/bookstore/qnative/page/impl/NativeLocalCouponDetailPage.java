/*
 * Shows a user's coupon details using a fixed request URL. applyJson reads the coupon object's
 * comment and its couponVoList entries into CouponDetailItemCard instances keyed by card id. It
 * then updates the coupon view state and records a stat event, even when parsing failed.
 * initFromPage copies the comment from another instance of this page and adds an empty-state card
 * when no cards were carried over. NativePageVoucherDetailFragment renders the page with the empty
 * view enabled.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.charge.voucher.NativePageVoucherDetailFragment;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CouponDetailItemCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.question.card.ConfigurableEmptyCard;
import com.qq.reader.view.EmptyView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeLocalCouponDetailPage extends NativeServerPage {
    /**
     * Holds the comment text from the response's coupon object. applyJson sets it, and
     * initFromPage carries it across pages.
     */
    private String comment;

    public NativeLocalCouponDetailPage(Bundle bundle) {
        super(bundle);
    }

    // Only logged-in users get the coupon view state stored in their config.
    private void markLoggedInConfig() {
        if (LoginManager.isLogin()) {
            Config.UserConfig.setCouponViewState(ReaderApplication.getApplicationImp(), 4);
        }
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        return OldServerUrl.COUPON_DETAIL_URL;
    }

    @Override
    public void initFromPage(NativeBasePage page) {
        super.initFromPage(page);
        // The cast requires the source page to be this same class, or a ClassCastException is
        // thrown.
        this.comment = ((NativeLocalCouponDetailPage) page).comment;
        // With zero cards, one ConfigurableEmptyCard keyed by its type takes their place, so the
        // list shows the no-coupon message instead of staying blank.
        if (this.cards.size() == 0) {
            BaseCard card = new ConfigurableEmptyCard(this, new ConfigurableEmptyCard.OnAttachListener() {
                @Override
                public void onAttach(EmptyView view) {
                    view.setContentTitle(ReaderApplication.getApplicationImp().getResources().getString(R.string.empty_page_no_coupon_title)).setIconResource(com.xx.pay.R.drawable.img_removal).setContentText(ReaderApplication.getApplicationImp().getResources().getString(R.string.empty_page_no_voucher_tips)).setAutoCenterInListView(true).setViewType(1);
                }
            }, getEventListener());
            this.cardMap.put(card.getType(), card);
            this.cards.add(card);
        }
    }

    @Override
    public void applyJson(JSONObject object) {
        super.applyJson(object);
        try {
            JSONObject couponObject = object.optJSONObject("coupon");
            if (couponObject != null) {
                // optString yields an empty string when the comment is absent.
                this.comment = couponObject.optString("comment");
                JSONArray array = couponObject.optJSONArray("couponVoList");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        BaseCard card = new CouponDetailItemCard(this, CouponDetailItemCard.class.getSimpleName());
                        // For an entry that is not an object, item is null, yet the card is still
                        // created and filled with it.
                        JSONObject item = array.optJSONObject(i);
                        card.setEventListener(getEventListener());
                        card.fillData(item);
                        this.cards.add(card);
                        // Cards with a duplicate id replace each other in the map, while the list
                        // keeps every card.
                        this.cardMap.put(card.getCardId(), card);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These two calls sit outside the try block, so they run even when the coupon is missing
        // or parsing throws.
        markLoggedInConfig();
        RDM.stat("event_Z690", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public Class getFragmentClass() {
        return NativePageVoucherDetailFragment.class;
    }

    @Override
    public boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
