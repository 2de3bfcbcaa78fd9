/*
 * Renders one coupon entry. parseData builds a CouponItem from the JSON, and attachView reads it
 * to color the left badge, compose the usage-limit line as HTML, show the validity range and wire
 * an expandable detail section. A use button opens the URL that comes from the item. attachView
 * dereferences couponItem, so parseData has to have run on this instance first. The expanded state
 * lives in a field, so it survives a rebind of the same card.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.charge.voucher.entity.CouponItem;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public class CouponDetailItemCard extends BaseCard {
    /**
     * Toggled by clicks on the detail row and read on each attachView, so a rebound card keeps its
     * open or closed state.
     */
    private boolean detailExpanded = false;

    private CouponItem couponItem;

    public CouponDetailItemCard(NativeBasePage ownerPage, String cardId) {
        super(ownerPage, cardId);
    }

    @Override
    public void attachView() {

        FrameLayout left_class_container = ViewHolder.findCachedView(getCardRootView(),
                R.id.left_class_container);
        // Only g() values 1 and 2 set a color; any other value leaves the container's background
        // as it was.
        if (couponItem.g() == 1) {
            left_class_container.setBackgroundColor(getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_blue300));
        } else if (couponItem.g() == 2) {
            left_class_container.setBackgroundColor(getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_red300));
        }

        TextView tv_left_class = ViewHolder.findCachedView(getCardRootView(),
                R.id.tv_left_class);
        tv_left_class.setText(couponItem.h());

        TextView voucher_available = ViewHolder.findCachedView(getCardRootView(),
                R.id.voucher_available);
        voucher_available.setText(couponItem.f());

        TextView voucher_limit = ViewHolder.findCachedView(getCardRootView(),
                R.id.voucher_limit);

        StringBuilder usagehtml = new StringBuilder();
        // Any c() other than 1 opens the line with a gray prefix, which is followed by the blue
        // d() value and a gray suffix.
        if (couponItem.c() != 1) {
            usagehtml.append("<font color=\"#666666\">限</font>");
        }
        if (couponItem.c() == 4) {
            // Under c() 4, g() 2 picks the longer suffix; for example, c()=4 and g()=2 give the
            // gray prefix, then blue d(), then 完结作品使用.
            if (couponItem.g() == 2) {
                usagehtml.append("<font color=\"#0BAFFF\"> " + couponItem.d() + "</font> <font color=\"#666666\">完结作品使用</font>");
            } else {
                usagehtml.append("<font color=\"#0BAFFF\"> " + couponItem.d() + "</font> <font color=\"#666666\">作品使用</font>");
            }
        } else {
            usagehtml.append("<font color=\"#0BAFFF\"> " + couponItem.d() + "</font> <font color=\"#666666\">使用</font>");
        }

        // Html.fromHtml turns the font tags into colored spans, so the text and color segments
        // appear as one styled line.
        voucher_limit.setText(Html.fromHtml(usagehtml.toString()));


        TextView txt_timeline = ViewHolder.findCachedView(getCardRootView(),
                R.id.txt_timeline);
        // Joins e() and a() around 至 to show the validity window.
        txt_timeline.setText(couponItem.e() + "至" + couponItem.a());
        ImageView iv_arrow_detail_info = ViewHolder.findCachedView(getCardRootView(),
                R.id.iv_arrow_detail_info);
        final TextView detailInfoView = ViewHolder.findCachedView(getCardRootView(),
                R.id.tv_detail_info);
        detailInfoView.setText(couponItem.b());

        // Visibility is restored from the field here because cached views may still hold the state
        // of an earlier bind.
        if (detailExpanded) {
            detailInfoView.setVisibility(View.VISIBLE);
        } else {
            detailInfoView.setVisibility(View.GONE);

        }
        ViewHolder.findCachedView(getCardRootView(),
                R.id.ll_detail_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detailExpanded) {

                    detailInfoView.setVisibility(View.GONE);
                    detailExpanded = false;
                } else {

                    detailInfoView.setVisibility(View.VISIBLE);
                    detailExpanded = true;
                }
                EventTrackAgent.onClick(v);
            }
        });
        ViewHolder.findCachedView(getCardRootView(),
                R.id.btn_use).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                try {

                    // A failure opening the URL is caught and printed, so the stat and the click
                    // tracking below still run.
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), couponItem.i());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                RDM.stat("event_Z691", null, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);

            }
        });

    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        // A fresh CouponItem on each parse keeps earlier values from carrying over, and the method
        // reports success whatever the data held.
        couponItem = new CouponItem();
        couponItem.j(data);
        return true;
    }


    @Override
    public int getResLayoutId() {
        return R.layout.coupon_item_detail_layout;

    }


}
