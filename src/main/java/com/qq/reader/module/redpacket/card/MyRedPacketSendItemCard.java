/*
 * Binds one sent red-packet row, following the received row's flow: parseData fills a
 * MyRedPacketItem, then attachView sets intro, info, amount and date and installs a click handler
 * that opens a detail URL carrying login parameters. Unlike the received row, the info line comes
 * straight from the server's info field and its visibility is never changed. No compound drawables
 * are altered either. attachView does nothing when parseData has not produced an item.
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

public class MyRedPacketSendItemCard extends BaseCard{

    private MyRedPacketItem item;

    public MyRedPacketSendItemCard(NativeBasePage nativeBasePage, String s) {
        super(nativeBasePage, s);
    }

    @Override
    public void attachView() {
        TextView tvIntro = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_intro);
        TextView tvDate = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_date);
        TextView tvInfo = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_info);
        TextView tvAmount = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_amount);

        if (item !=  null) {
            // Empty intro, info or amount leaves that view's earlier text untouched.
            if (!TextUtils.isEmpty(item.intro)) {
                tvIntro.setText(item.intro);
            }

            // Only the text is set here, so whether the info line is visible is left to the
            // layout.
            if (!TextUtils.isEmpty(item.info)) {
                tvInfo.setText(item.info);
            }

            if (!TextUtils.isEmpty(item.amount)) {
                tvAmount.setText(item.amount);
            }

            // date is read as epoch milliseconds in the default time zone; 0 renders as the 1970
            // epoch.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            tvDate.setText(formatter.format(new Date(item.date)));

            getCardRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        String detailUrl = item.detailUrl;
                        if (!TextUtils.isEmpty(detailUrl)) {
                            // Parameters are appended with '&', so prefix plus detailUrl must
                            // already contain a query string. usid is added only when the
                            // logged-in user is a WXUserInfo.
                            String onlineUrl = RedPacketConstant.DETAIL_URL_PREFIX + detailUrl;
                            onlineUrl += "&ywkey=" + LoginManager.getLoginUser().getYwKey(ReaderApplication.getApplicationImp());
                            onlineUrl = onlineUrl + "&ywguid=" + LoginManager.getLoginUser().getYwGuid();
                            if (LoginManager.getLoginUser() instanceof WXUserInfo) {
                                onlineUrl = onlineUrl + "&usid=" + LoginConfig.getUsid();
                            }
                            // Exceptions from launching are caught so the click still gets
                            // tracked.
                            try {
                                URLCenter.excuteURL(getEvnetListener().getFromActivity(), onlineUrl, null);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Tracking runs for every click, even when no detail URL opens.
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // null json returns false and leaves item unchanged.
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

    private class MyRedPacketItem extends Item{
        public String intro;
        public String amount;
        public long date;
        public String info;
        public String detailUrl;


        @Override
        public void parseData(JSONObject json) {
            // Missing keys become empty strings or 0 through the opt getters.
            if (json != null) {
                intro = json.optString("intro");
                amount = json.optString("amount");
                date = json.optLong("date");
                info = json.optString("info");
                json.optInt("type");
                detailUrl = json.optString("detailUrl");
            }
        }
    }
}
