/*
 * Footer card of the monthly charge page with two links that open web pages. parseData stores both
 * target URLs from the card JSON, and attachView wires the two text views to them, so parseData
 * must run before a tap has anything to open. A link whose URL is empty does nothing when tapped.
 */
package com.qq.reader.module.bookstore.charge.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.xx.reader.R;

import org.json.JSONObject;

public class MonthlyChargeFeedBackCard extends ChargeBaseCard {

    private String closeMonthUrl;
    private String feedbackUrl;

    public MonthlyChargeFeedBackCard(NativeBasePage bindPage, String type) {
        super(bindPage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.monthly_vip_feedback_layout;
    }

    @Override
    public void attachView() {
        TextView contact = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_customer_service);
        TextView faq = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_faq);
        contact.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // optString yields an empty string for a missing key, so an absent feedbackUrl
                // turns this link into a no-op instead of opening a blank page.
                if (TextUtils.isEmpty(feedbackUrl)) return;
                JumpActivityUtil.openWebPage(getEvnetListener().getFromActivity(), feedbackUrl, null);
            }
        });
        faq.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (TextUtils.isEmpty(closeMonthUrl)) return;
                JumpActivityUtil.openWebPage(getEvnetListener().getFromActivity(), closeMonthUrl, null);
            }
        });
        // Only the FAQ link gets a statistics binding, labelled with whatever text the layout
        // shows.
        StatisticsBinder.bindStatistical(faq, new DefaultItemStat("text", faq.getText().toString()));
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        closeMonthUrl = json.optString("closeMonthUrl");
        feedbackUrl = json.optString("feedbackUrl");
        return true;
    }
}
