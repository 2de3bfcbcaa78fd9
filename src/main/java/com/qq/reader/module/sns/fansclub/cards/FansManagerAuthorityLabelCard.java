/*
 * Renders a plain section label in the fans-management settings list; parseData takes the label
 * from the JSON "title" key and attachView writes it into the row's text view.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 书迷权限 标签card
 */
public class FansManagerAuthorityLabelCard extends BaseCard {

    private String titleText;//文案

    public FansManagerAuthorityLabelCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
    }

    @Override
    public void attachView() {
        View rootView = getCardRootView();
        ((TextView)ViewHolder.findCachedView(rootView, R.id.profile_setting_list_item_text)).setText(titleText);
    }

    protected boolean isInflateViewWithParent() {
        return true;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        titleText = jSONObject.optString("title");
        // A missing or empty title makes parseData return false, so a card without a label is
        // rejected instead of drawing an empty row; optString yields an empty string for a missing
        // key, which ends up here.
        if (TextUtils.isEmpty(titleText)) {
            return false;
        }
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.bookmanager_setting_label_item;
    }
}
