/*
 * Binds one received red-packet row: parseData builds a MyRedPacketItem from the row's JSON, and
 * attachView then fills the shared list-item layout from it and installs a click handler that
 * opens a detail page. parseData must run before attachView; if it returned false or never ran,
 * item stays null and attachView neither sets text nor sets a click listener. Missing JSON keys
 * arrive as empty strings or zeros, which the binding checks before use.
 */
package com.qq.reader.module.redpacket.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginConfig;
import com.qq.reader.common.login.model.WXUserInfo;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.redpacket.utils.RedPacketConstant;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MyRedPacketReceivedItemCard extends BaseCard {

    private MyRedPacketItem item;

    public MyRedPacketReceivedItemCard(NativeBasePage nativeBasePage, String s) {
        super(nativeBasePage, s);
    }

    @Override
    public void attachView() {
        TextView tvIntro = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_intro);
        TextView tvDate = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_date);
        TextView tvInfo = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_info);
        TextView tvAmount = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_amount);

        // With no parsed item the views keep whatever text the layout or an earlier binding gave
        // them.
        if (item != null) {
            // Empty intro or amount leaves the view's previous text in place rather than clearing
            // it.
            if (!TextUtils.isEmpty(item.intro)) {
                tvIntro.setText(item.intro);
            }

            if (!TextUtils.isEmpty(item.amount)) {
                tvAmount.setText(item.amount);
            }

            // The status line shows only for type 4 with status 1; every other combination clears
            // and hides it, so it cannot carry over from an earlier binding of the same views.
            if (item.type == 4 && item.status == 1) {
                tvInfo.setText(R.string.redpacket_processing);
                tvInfo.setVisibility(View.VISIBLE);
            } else {
                tvInfo.setText("");
                tvInfo.setVisibility(View.GONE);
            }

            // date is taken as epoch milliseconds and formatted in the device's default time zone,
            // so a missing date (0) shows as 1970-01-01 08:00 on a UTC+8 device.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            tvDate.setText(formatter.format(new Date(item.date)));

            // Types 1 and 2 keep their drawables; all others get none
            if (item.type != 1 && item.type != 2) {
                tvIntro.setCompoundDrawablePadding(0);
                tvIntro.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // The URL is the fixed prefix plus detailUrl, followed by ywkey and ywguid and, for
            // WeChat-type logins only, usid. Every appended parameter starts with '&', so prefix
            // plus detailUrl must already hold a '?' for the query to be well formed.
            getCardRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        String detailUrl = item.detailUrl;
                        if(!TextUtils.isEmpty(detailUrl)) {
                            String onlineUrl = RedPacketConstant.DETAIL_URL_PREFIX + detailUrl;
                            onlineUrl += "&ywkey=" + LoginManager.getLoginUser().getYwKey(ReaderApplication.getApplicationImp());
                            onlineUrl += "&ywguid=" + LoginManager.getLoginUser().getYwGuid();
                            if (LoginManager.getLoginUser() instanceof WXUserInfo) {
                                onlineUrl += "&usid=" + LoginConfig.getUsid();
                            }
                            // A launch failure is caught here, so the click still reaches tracking
                            // below.
                            try {
                                URLCenter.excuteURL(getEvnetListener().getFromActivity(), onlineUrl, null);
                            } catch (Exception e) {
                            }
                        }

                    }

                    // Tracking runs on every click, including when detailUrl is empty and nothing
                    // opens.
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // A null json reports failure and leaves item as it was.
        if (json != null) {
            item = new MyRedPacketItem();
            item.parseData(json);
            return true;
        }
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.my_red_packet_list_item_layout;
    }

    /**
     * Each field uses the JSON opt getters, so a missing key yields an empty string or zero
     * instead of throwing.
     */
    private class MyRedPacketItem extends Item{
        public String intro;
        public String amount;
        public long date;
        public int type;
        public String detailUrl;
        public int status;

        @Override
        public void parseData(JSONObject json) {
            if (json != null) {
                intro = json.optString("intro");
                amount = json.optString("amount");
                date = json.optLong("date");
                type = json.optInt("type");
                detailUrl = json.optString("detailUrl");
                status = json.optInt("status");
            }
        }
    }

}
