/*
 * Shows a card-collection entry on a user-center page. parseData reads an ownership flag and a
 * cardInfo block holding count, qurl and red, then decides whether the card is shown at all.
 * attachView turns those fields into a title, a red dot, a count label and a click that opens the
 * qurl. The fields are shared between the two, so parseData must run before attachView.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterKapaiCard extends BaseCard {

    /**
     * Taken from cardInfo.count; the description text is only written when this is positive.
     */
    private int cardCount;

    /**
     * Opened on click; parseData rejects the card whenever this is empty or null.
     */
    private String cardUrl;

    private boolean isOwn;

    /**
     * Only honoured in the owner's view; another user's view always hides the dot.
     */
    private boolean hasRedTip;

    public UserCenterKapaiCard(NativeBasePage bindPage, String cardId) {

        super(bindPage, cardId);
    }

    @Override
    public void attachView() {
        TextView titleii = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.user_center_item_title);
        TextView descii = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.user_center_item_desc);
        View divider = ViewHolder.findCachedView(getCardRootView(), R.id.user_center_item_divier);

        View red = ViewHolder.findCachedView(getCardRootView(),R.id.user_center_kapai_redtip);
        divider.setVisibility(View.VISIBLE);

        if (isOwn) {
            titleii.setText("我的卡牌馆");
            if (hasRedTip) {
                red.setVisibility(View.VISIBLE);
            }else {
                red.setVisibility(View.GONE);
            }
        } else {
            titleii.setText("TA的卡牌馆");
            red.setVisibility(View.GONE);
        }
        // With a zero count setText is skipped, so the description keeps whatever text the layout
        // or an earlier bind left in it.
        if (cardCount > 0) {
            descii.setText(cardCount+"张");

        }
        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 统一访问url的调用方法
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), cardUrl, null);

                    Map<String, String> map = new HashMap<>();
                    // origin is "1" for the owner's view and "0" otherwise, the same value the
                    // exposure stat below sends.
                    map.put("origin", isOwn ? "1" : "0");
                    RDM.stat("event_A279", map, ReaderApplication.getApplicationImp());
                }catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });

        // Exposure stat, sent every time the view is bound, separate from the click stat.
        Map<String, String> map = new HashMap<>();
        map.put("origin", isOwn ? "1" : "0");
        RDM.stat("event_A278", map, ReaderApplication.getApplicationImp());
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {

        // optInt yields 0 for a missing key, so anything other than 1 means another user's view.
        isOwn = jsonObject.optInt("isOwn") == 1 ? true : false;
        JSONObject cardInfo = jsonObject.optJSONObject("cardInfo");

        // Without cardInfo the three fields keep their earlier values; on a first parse the URL is
        // null and the card is rejected below.
        if (cardInfo != null) {
            cardCount = cardInfo.optInt("count");

            cardUrl = cardInfo.optString("qurl");

            hasRedTip = cardInfo.optInt("red") == 1;

        }

        // The owner needs only a URL; another user also needs a positive count. Example: isOwn
        // false, count 0, qurl set gives false, so the card is hidden.
        if (isOwn && !TextUtils.isEmpty(cardUrl)) {
            return true;

        } else if (cardCount > 0 && !TextUtils.isEmpty(cardUrl)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.user_center_item_card_layout;
    }
}
