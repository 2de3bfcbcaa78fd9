/*
 * A feed card for activity advertisements: parseData loads the red-point advertisements and the
 * banner advertisements for a fixed key, and the card is kept only if either list has entries.
 * attachView chooses the layout: with two or more banners it shows a big layout with a fixed
 * title, a text flipper and two picture ads; otherwise it shows only the plain text flipper.
 * Flipper children are reused by index across binds, and surplus children are removed from the
 * end. Clicks open the advertisement URL, and text items also clear their red point, both on
 * screen and in the stored advertisement.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.Init;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.widget.SingleBigPicAboveText;
import com.qq.reader.module.feed.widget.SingleTextAboveBigPicView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

import org.json.JSONObject;

public class AdBarCard extends BaseCard {
    /**
     * Flipper bound last, by either bind method; stopFlipping acts on it.
     */
    private ViewFlipper flipper;
    /**
     * Both lists are written in parseData and read in attachView and the bind methods.
     */
    private volatile List<Advertisement> redPointAds;
    private volatile List<Advertisement> bannerAds;

    public AdBarCard(NativeBasePage card, String ex1) {
        super(card, ex1);
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        redPointAds = AdvertisementRedPointHandler.getRedPointAdvertisements();
        bannerAds = AdvertisementHandle.getInstance(Init.applicationContext).getAdvertisements("204784");
        // Both lists are dereferenced here, so a null from either getter throws out of parseData
        // instead of returning false.
        return !redPointAds.isEmpty() || !bannerAds.isEmpty();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_ad_bar;
    }

    private void openActivityCenter(View view) {
        try {
            // The target is the server base URL joined with a fixed path; a failure is only
            // printed and the click is tracked anyway.
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), YWStringUtil.concat(OldServerUrl.serverBaseUrl, "h5/activityCenter"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventTrackAgent.onClick(view);
    }

    private void dismissRedPoint(Advertisement advertisement) {
        if (advertisement != null) {
            // Red tip status 0 is written to the advertisement and then passed to both the
            // advertisement store and the red-point handler.
            advertisement.setRedTipStatus(0);
            AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp()).updateAdvertisement(advertisement, false);
            AdvertisementRedPointHandler.updateRedPoint(advertisement, false);
            Logger.d("AdBarCard", "mAdv=" + advertisement.getTitle() + "dissredtip=true");
        }
    }

    private void bindTextFlipper() {
        // The big-layout parts are hidden because the same root view may have been bound with the
        // big layout before.
        ViewHolder.findCachedView(getCardRootView(), R.id.group_adv_type_2).setVisibility(View.GONE); // 进行隐藏
        ViewHolder.findCachedView(getCardRootView(), R.id.vf_adv_type_2).setVisibility(View.GONE); // 进行隐藏
        flipper = (ViewFlipper) ViewHolder.findCachedView(getCardRootView(), R.id.vf_adv_type_1);
        flipper.setVisibility(View.VISIBLE);

        // index counts only non-null ads so that filled children stay contiguous; for ads [A,
        // null, B], children 0 and 1 are filled and index ends at 2.
        int index = 0;
        for (int i = 0; i < redPointAds.size(); i++) {
            Advertisement ad = redPointAds.get(i);
            if (ad != null) {
                createAdItem(ad, flipper, index++);
            }
        }
        int childCount = flipper.getChildCount();
        // 从末尾移除多余的子View，避免下标越界
        for (int i = childCount - 1; i >= index; i--) {
            flipper.removeViewAt(i);
        }
        // Flipping starts, with a 5000 ms interval, only when there are at least two items and it
        // is not already running.
        if (flipper.getChildCount() > 1 && !flipper.isFlipping()) {
            flipper.setFlipInterval(5000);
            flipper.startFlipping();
        }
    }

    private void bindPicAdv(Advertisement adv, SingleBigPicAboveText picAboveText){
        if (adv == null) {
            picAboveText.setVisibility(View.GONE);
            return;
        }
        // The view model is keyed by the advertisement id as a string with type "aid", and uses
        // picture type 2.
        SingleTextAboveBigPicView.ViewModel viewData = new SingleTextAboveBigPicView.ViewModel(String.valueOf(adv.getId()),"aid");
        viewData.setTrackId(adv.getStatParams());
        viewData.setImageUrl(adv.getImageUrl());
        viewData.setPicType(2);
        picAboveText.setViewData(viewData);
        picAboveText.setVisibility(View.VISIBLE);
        picAboveText.setOnClickListener(v -> onPicAdClick(adv, v));
    }

    private void bindBigCardLayout() {
        ViewHolder.findCachedView(getCardRootView(), R.id.vf_adv_type_1).setVisibility(View.GONE); // 进行隐藏
        ViewHolder.findCachedView(getCardRootView(), R.id.group_adv_type_2).setVisibility(View.VISIBLE);

        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.layout_card_title);
        // Fixed title; the right area is made visible while its text is emptied, which hides the
        // right text view.
        unifyCardTitle.setTitle("精彩活动");
        unifyCardTitle.setRightPartVisibility(View.VISIBLE);
        unifyCardTitle.setRightText("");
        unifyCardTitle.setPadding(YWCommonUtil.dpToPx(16.0F),0, YWCommonUtil.dpToPx(16.0F),0);
        unifyCardTitle.resetStyle();
        // A click anywhere on the title opens the activity center page.
        unifyCardTitle.setOnClickListener(v -> openActivityCenter(v));
        StatisticsBinder.bindStatistical(unifyCardTitle, new DefaultItemStat("text", "more_activity"));

        flipper = (ViewFlipper) ViewHolder.findCachedView(getCardRootView(), R.id.vf_adv_type_2);
        if (redPointAds.isEmpty()) {
            flipper.setVisibility(View.GONE);
        } else {
            flipper.setVisibility(View.VISIBLE);
            int index = 0;
            for (int i = 0; i < redPointAds.size(); i++) {
                Advertisement ad = redPointAds.get(i);
                if (ad != null) {
                    // The cast requires the root of layout_item_text_adv to be a ConstraintLayout.
                    ConstraintLayout adItem = (ConstraintLayout) createAdItem(ad, flipper, index++);
                    // Applied on every bind, reused children included, starting from their current
                    // constraints.
                    adjustItemConstraints(adItem);
                }
            }
            int childCount = flipper.getChildCount();
            // 从末尾移除多余的子View，避免下标越界
            for (int i = childCount - 1; i >= index; i--){
                flipper.removeViewAt(i);
            }
            if (flipper.getChildCount() > 1 && !flipper.isFlipping()) {
                flipper.setFlipInterval(5000);
                flipper.startFlipping();
            }
        }
        SingleBigPicAboveText subPic1 = (SingleBigPicAboveText) ViewHolder.findCachedView(getCardRootView(), R.id.rl_pic_adv_1);
        SingleBigPicAboveText subPic2 = (SingleBigPicAboveText) ViewHolder.findCachedView(getCardRootView(), R.id.rl_pic_adv_2);
        // Only the first two banners are shown; with fewer than two, both picture slots are
        // hidden.
        if (bannerAds.size() < 2) {
            subPic1.setVisibility(View.GONE);
            subPic2.setVisibility(View.GONE);
        } else {
            Advertisement ad1 = bannerAds.get(0);
            Advertisement ad2 = bannerAds.get(1);
            bindPicAdv(ad1, subPic1);
            bindPicAdv(ad2, subPic2);
        }
    }

    /**
     * 初始化广告View
     */
    private View createAdItem(@NonNull Advertisement ad, ViewGroup adsFlipper, int index) {
        // The child already at this index is reused; otherwise a new item is inflated without
        // attaching and then appended, which lands at position index because the flipper is filled
        // in index order.
        View adContainerHolder = adsFlipper.getChildAt(index);
        View adContainer = adContainerHolder == null ? LayoutInflater.from(adsFlipper.getContext()).inflate(R.layout.layout_item_text_adv, adsFlipper, false) : adsFlipper.getChildAt(index);
        ImageView icon = (ImageView) ViewHolder.findCachedView(adContainer, R.id.iv_adv_icon);
        TextView content = (TextView) ViewHolder.findCachedView(adContainer, R.id.tv_adv_content);
        ImageView redDot = (ImageView) ViewHolder.findCachedView(adContainer, R.id.iv_red_dot);
        YWImageLoader.displayImageWithConfig(icon, ad.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());
        content.setText(EmoUtils.parseEmoText(adsFlipper.getContext(), ad.getTitle(), adsFlipper.getContext().getResources().getDimension(com.xx.pay.R.dimen.text_size_class_3)));
        // Red dot visibility is recomputed on every bind, so reused items show the current state.
        redDot.setVisibility((AdvertisementRedPointHandler.shouldShowRedPoint(ad)) ? View.VISIBLE : View.GONE);
        // Listeners are replaced on each bind, so a reused item always points to its current
        // advertisement.
        adContainer.setOnClickListener(v -> onAdItemClick(ad, redDot, v));

        StatisticsBinder.bindStatistical(adContainer, new DefaultItemStat("aid", String.valueOf(ad.getId())) {
            @Override
            public void collect(DataSet dataSet) {
                // Adds the advertisement's stat parameters under "cl" only when they are not
                // empty.
                super.collect(dataSet);
                if (!TextUtils.isEmpty(ad.getStatParams()))
                    dataSet.put("cl", ad.getStatParams());
            }
        });
        if (adContainer.getParent() == null) {
            adsFlipper.addView(adContainer);
        }
        return adContainer;
    }

    private void adjustItemConstraints(ConstraintLayout dstConstraintLayout) {
        // Top padding becomes 8dp, the text gets an 8dp start margin and its end is pinned to the
        // parent end; the red dot is released on all four sides, then placed after the text's end,
        // aligned to the icon's top with a 1dp margin.
        dstConstraintLayout.setPadding(dstConstraintLayout.getPaddingLeft(), YWCommonUtil.dpToPx(8.0F), dstConstraintLayout.getPaddingRight(), dstConstraintLayout.getPaddingBottom());
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(dstConstraintLayout);
        constraintSet.setMargin(R.id.tv_adv_content,ConstraintSet.START, YWCommonUtil.dpToPx(8.0F));
        constraintSet.connect(R.id.tv_adv_content,ConstraintSet.END,ConstraintSet.PARENT_ID,ConstraintSet.END);
        constraintSet.clear(R.id.iv_red_dot,ConstraintSet.START);
        constraintSet.clear(R.id.iv_red_dot,ConstraintSet.TOP);
        constraintSet.clear(R.id.iv_red_dot,ConstraintSet.END);
        constraintSet.clear(R.id.iv_red_dot,ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.iv_red_dot,ConstraintSet.START,R.id.tv_adv_content,ConstraintSet.END);
        constraintSet.connect(R.id.iv_red_dot,ConstraintSet.TOP,R.id.iv_adv_icon,ConstraintSet.TOP, YWCommonUtil.dpToPx(1.0F));
        constraintSet.applyTo(dstConstraintLayout);
    }

    private void onAdItemClick(Advertisement ad, ImageView redDot, View v) {
        String adTarget = ad.getJumpUrl();
        // Only targets that match the QURL format are opened; the red dot is hidden and dismissed
        // either way.
        if (URLCenter.isMatchQURL(adTarget)) {
            try {
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), adTarget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        redDot.setVisibility(View.GONE);
        dismissRedPoint(ad);
        EventTrackAgent.onClick(v);
    }

    private void onPicAdClick(Advertisement ad, View v) {
        try {
            // Unlike text items, picture ads open their jump URL without a format check, and a
            // failure is only printed.
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), ad.getJumpUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventTrackAgent.onClick(v);
    }



    @Override
    public void attachView() {
        // A null or short banner list falls back to the text flipper.
        if (bannerAds != null && bannerAds.size() >= 2) {
            bindBigCardLayout();
        } else {
            bindTextFlipper();
        }
    }

    /** Stops the turning of the text ads while the screen is not shown. */
    public void stopFlipping() {
        // Does nothing before any bind, or when the flipper is not running.
        if (flipper != null && flipper.isFlipping()) {
            flipper.stopFlipping();
        }
    }

    @Override
    public void onCardShouldDestroy() {
        // Only delegates to the base class; the flipper is stopped only through stopFlipping.
        super.onCardShouldDestroy();
    }
}
