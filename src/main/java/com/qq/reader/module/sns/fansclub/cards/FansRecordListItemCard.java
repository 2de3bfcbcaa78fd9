/*
 * Renders one entry of the activity-point record list: parseData reads the name, the point value
 * and the time string, and attachView writes them into three text views.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.text.TextUtils;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class FansRecordListItemCard extends BaseCard {

    private String name;
    private int fansCount;
    private String time;

    public FansRecordListItemCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
    }

    @Override
    public void attachView() {
        TextView nameTv = (TextView)ViewHolder.findCachedView(getCardRootView(), R.id.tv_fans_record_list_item_name);
        TextView fansCountTv = (TextView)ViewHolder.findCachedView(getCardRootView(), R.id.tv_fans_record_list_item_fans_count);
        TextView timeTv = (TextView)ViewHolder.findCachedView(getCardRootView(), R.id.tv_fans_record_list_item_time);
        // Empty values, and negative point counts, leave the view's existing text in place rather
        // than clearing it.
        if (!TextUtils.isEmpty(name)) {
            nameTv.setText(name);
        }
        if (fansCount >= 0) {
            fansCountTv.setText("" + fansCount);
        }
        if (!TextUtils.isEmpty(time)) {
            timeTv.setText(time);
        }
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // A null object makes the card report failure; otherwise parsing succeeds even when every
        // key is missing.
        if (jSONObject == null) {
            return false;
        }
        name = jSONObject.optString("name");
        // optInt gives 0 when fansValue is missing, and 0 passes the non-negative check, so the
        // entry then shows "0".
        fansCount = jSONObject.optInt("fansValue");
        time = jSONObject.optString("time");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fans_record_list_item_card_layout;
    }
}
