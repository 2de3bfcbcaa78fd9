/*
 * Builds the batch subscribe panel. The constructor inflates its layout into the buy view and then
 * wires the listeners that belong to the panel itself. A tap on the background hides the whole buy
 * view. A tap on the content area is only tracked. The protocol link opens the user protocol
 * dialog. provide() then copies the buy view, context, handler and the looked-up views into a
 * BatViewUIComponentReceiver, so that a creater can fill the panel. Every lookup searches the buy
 * view, so provide() gives views only after the constructor has inflated the layout.
 */
package com.qq.reader.module.batDownload.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.qq.reader.common.utils.Utility;
import com.xx.reader.widget.OtherGridView;
import com.qq.reader.module.usercenter.view.UserProtocolDialog;
import com.qq.reader.statistics.EventTrackAgent;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;

/**
 * 批量订阅弹窗的组件初始化类，布局加载到 BatDownloadBuyView 中
 */
public class BatViewUIComponentProvider {

    /**
     * Root that the layout is inflated into and every id is looked up in; the background tap hides
     * it.
     */
    private final BatDownloadBuyView buyView;
    private final Context context;
    /**
     * Handed on unchanged to the receiver so creaters can post messages through it.
     */
    private final WeakReferenceHandler handler;

    /**
     * The layout is inflated into the buy view first, because initViews looks its ids up there and
     * would get null otherwise.
     */
    public BatViewUIComponentProvider(@NonNull BatDownloadBuyView view, @NonNull Context context, @NonNull WeakReferenceHandler handler) {
        this.buyView = view;
        this.context = context;
        this.handler = handler;
        // With a non-null root the inflater attaches the layout's views to the buy view, which is
        // what makes the later findViewById calls succeed.
        LayoutInflater.from(context).inflate(R.layout.batdownload_chapter_buy, view);

        initViews();
    }

    /**
     * The return type is inferred from the assignment target, so a field of the wrong view type
     * fails with a ClassCastException where it is assigned.
     */
    private <T extends View> T findView(@IdRes int id) {
        return buyView.findViewById(id);
    }


    /** Hands the panel's views, the buy view, its context and handler to a creater. */
    public void provide(BatViewUIComponentReceiver receiver) {
        // Each receiver gets the same buy view, context and handler this provider was built with.
        receiver.buyView = buyView;
        receiver.context = context;
        receiver.handler = handler;
        // Field names and id names differ in places (buyNowButton is tv_buy_one, chargeButton is
        // tv_buy_two, buyOneButton is tv_vip_two, userPaidTipView is tv_balance), so the id
        // decides which view a field holds.
        receiver.totalAutoDownloadLayout = findView(R.id.ll_total_auto_download);
        receiver.autoDownloadTipView = findView(R.id.tv_auto_download_tip);
        receiver.autoDownloadChapterView = findView(R.id.tv_auto_download_chapter);
        receiver.downloadTipView = findView(R.id.tv_download_tip);
        receiver.couponDiscountView = findView(R.id.tv_start_pay_chapter);
        receiver.chapterGridView = findView(R.id.gv_buy_chapter);
        receiver.remainingChapterView = findView(R.id.tv_book_total);
        receiver.discountTagView = findView(R.id.tv_book_total_tag);
        receiver.voucherLayout = findView(R.id.ll_coupon_discount);
        receiver.voucherEventView = findView(R.id.tv_discount);
        receiver.cardLayout = findView(R.id.ll_voucher_and_card);
        receiver.cardView = findView(R.id.tv_voucher_event);
        receiver.dividerView = findView(R.id.divider_voucher_and_card);
        receiver.priceView = findView(R.id.tv_show_price);
        receiver.originalPriceView = findView(R.id.tv_discount_price);
        receiver.vipTagView = findView(R.id.tv_vip_tag);
        receiver.userPaidTipView = findView(R.id.tv_balance);
        receiver.buyNowButton = findView(R.id.tv_buy_one);
        receiver.buyTwoLayout = findView(R.id.rl_buy_two_layout);
        receiver.chargeButton = findView(R.id.tv_buy_two);
        receiver.buyOneButton = findView(R.id.tv_vip_two);
        // This id comes from the pay module's R class, not the app's own, so it has to exist in
        // the merged layout.
        receiver.buyTwoButton = findView(com.xx.pay.R.id.tv_bubble_tip);
        receiver.vipTwoView = findView(R.id.tv_bubble_tip_vip);
    }

    /**
     * Views this provider keeps for itself; the receiver gets its own references through
     * provide().
     */
    private ImageView backgroundView;
    private LinearLayout contentLayout;
    private TextView protocolView;
    private View voucherDivider;
    private View freeCoinTip;


    private void initViews() {
        backgroundView = findView(R.id.iv_background);
        contentLayout = findView(R.id.ll_content);
        // Tapping outside the content hides the whole buy view rather than removing it, so it can
        // be shown again.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyView.setVisibility(View.GONE);
                EventTrackAgent.onClick(v);
            }
        });
        // Giving the content a listener makes it clickable, so its taps are handled here and only
        // tracked instead of falling through.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTrackAgent.onClick(v);
            }
        });

        LinearLayout totalAutoDownloadLayout = findView(R.id.ll_total_auto_download);
        TextView autoDownloadTipView = findView(R.id.tv_auto_download_tip);
        LinearLayout autoDownloadLayout = findView(R.id.ll_auto_download);
        ImageView autoDownloadIcon = findView(R.id.iv_auto_download);
        TextView autoDownloadChapterView = findView(R.id.tv_auto_download_chapter);
        TextView downloadTipView = findView(R.id.tv_download_tip);

        protocolView = findView(R.id.tv_protocol);
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The protocol dialog needs an Activity, and the fast double click check keeps a
                // quick second tap from opening a second dialog.
                if (context instanceof Activity && !Utility.isFastDoubleClick()) {
                    UserProtocolDialog dialog = new UserProtocolDialog(
                            (Activity) context);
                    dialog.show();
                }
                EventTrackAgent.onClick(v);

            }
        });

        TextView startPayChapterView = findView(R.id.tv_start_pay_chapter);

        OtherGridView chapterGridView = findView(R.id.gv_buy_chapter);

        TextView bookTotalView = findView(R.id.tv_book_total);
        TextView bookTotalTagView = findView(R.id.tv_book_total_tag);
        LinearLayout couponDiscountLayout = findView(R.id.ll_coupon_discount);
        ImageView selectDiscountImage = findView(R.id.select_discount);
        TextView couponDiscountView = findView(R.id.tv_discount);
        LinearLayout voucherAndCardLayout = findView(R.id.ll_voucher_and_card);
        TextView voucherView = findView(R.id.tv_voucher_event);
        voucherDivider = findView(R.id.divider_voucher_and_card);
        TextView cardView = findView(R.id.tv_card);
        TextView priceView = findView(R.id.tv_show_price);
        TextView discountPriceView = findView(R.id.tv_discount_price);

        TextView userPaidTipView = findView(R.id.tv_user_paid_tip);

        /*余额*/
        TextView balanceTextView = findView(R.id.tv_balance);

        /*免费币使用提示*/
        freeCoinTip = buyView.findViewById(R.id.free_coin_use_tip);

        TextView buyOneButton = findView(R.id.tv_buy_one);
        /*购买按钮容器*/
        RelativeLayout buyTwoLayout = findView(R.id.rl_buy_two_layout);
        TextView buyTwoView = findView(R.id.tv_buy_two);
        TextView vipTwoView = findView(R.id.tv_vip_two);
        TextView bubbleTipView = findView(com.xx.pay.R.id.tv_bubble_tip);
        TextView bubbleTipVipView = findView(R.id.tv_bubble_tip_vip);
    }


}
