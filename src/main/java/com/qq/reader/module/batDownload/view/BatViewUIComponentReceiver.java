/*
 * Holds the views of the batch subscribe panel, plus the buy view, context and handler that go
 * with them. BatViewUIComponentProvider.provide fills these fields. Subclasses read them through
 * the protected fields, so all of them are null until provide() has run.
 */
package com.qq.reader.module.batDownload.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xx.reader.widget.OtherGridView;
import com.tencent.util.WeakReferenceHandler;

/**
 * 批量订阅弹窗的UI组件
 */
public class BatViewUIComponentReceiver {

    /**
     * Root of the panel; click listeners in subclasses hide it with setVisibility(GONE).
     */
    protected BatDownloadBuyView buyView;
    protected Context context;
    protected WeakReferenceHandler handler;

    protected LinearLayout totalAutoDownloadLayout;
    protected TextView autoDownloadTipView;
    protected TextView autoDownloadChapterView;
    protected TextView downloadTipView;
    protected TextView couponDiscountView;
    protected OtherGridView chapterGridView;
    /*尚未购买的批量章节的数量*/
    protected TextView remainingChapterView;
    /*折扣优惠的tag*/
    protected TextView discountTagView;
    /*优惠券整体布局*/
    protected LinearLayout voucherLayout;
    /*优惠券的内容*/
    protected TextView voucherEventView;

    /**
     * Holds both the voucher and the card entries; the divider is shown only when both are
     * visible.
     */
    protected LinearLayout cardLayout;
    protected TextView cardView;
    protected View dividerView;
    /*购买的价格*/
    protected TextView priceView;
    /*有折扣时才显示的原价格*/
    protected TextView originalPriceView;
    /*一口价tag*/
    protected TextView vipTagView;
    protected TextView userPaidTipView;
    /*购买按钮*/
    protected TextView buyNowButton;
    /**
     * Provided from rl_buy_two_layout, the container of the second row of buttons.
     */
    protected RelativeLayout buyTwoLayout;
    /**
     * Filled from tv_buy_two; its text decides whether a tap buys or opens charging.
     */
    protected TextView chargeButton;
    protected TextView buyOneButton;
    protected TextView buyTwoButton;
    protected TextView vipTwoView;


}
