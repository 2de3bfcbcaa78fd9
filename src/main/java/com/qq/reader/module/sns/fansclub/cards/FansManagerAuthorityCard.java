/*
 * Shows one tappable row of the fans-management settings list: parseData reads a label and a jump
 * link from the card's JSON, and attachView puts the label into the row's text view and makes the
 * whole row open the link through URLCenter. The fields must be parsed before attachView runs, and
 * the click handler reads jumpUrl only at tap time.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 书迷权限card
 */
public class FansManagerAuthorityCard extends BaseCard {

    private String displayName;//展示文案
    private String jumpUrl;//跳转URL

    public FansManagerAuthorityCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
    }

    @Override
    public void attachView() {
        View rootView = getCardRootView();
        ((TextView)ViewHolder.findCachedView(rootView, R.id.profile_setting_list_item_text)).setText(displayName);
        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A failure to resolve or run the link is only printed, so the click still
                    // reaches EventTrackAgent below.
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    protected boolean isInflateViewWithParent() {
        return true;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        displayName = jSONObject.optString("name");
        jumpUrl = jSONObject.optString("qurl");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.bookmanager_setting_item;
    }
}
