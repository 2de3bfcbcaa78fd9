/*
 * Shows the header of the activity-point record page: the total from the JSON and a caption saying
 * whether the points were spent or earned, chosen once in the constructor from the card's type
 * string.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.text.TextUtils;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class FansRecordTopCard extends BaseCard {

    private int total;//消耗或获得活跃点总量
    private boolean isConsume = false;//获得还是消耗

    public FansRecordTopCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
        // Only the exact string "type_fans_record_consume" selects the spent caption; any other
        // string, null or empty, keeps the earned caption.
        if (!TextUtils.isEmpty(str)) {
            if (str.equals("type_fans_record_consume")) {
                isConsume = true;//消耗
            } else {
                isConsume = false;//获得
            }
        }
    }

    @Override
    public void attachView() {
        TextView totalTv = (TextView)ViewHolder.findCachedView(getCardRootView(), R.id.tv_fans_record_top_count);
        TextView descTv = (TextView)ViewHolder.findCachedView(getCardRootView(), R.id.tv_fans_record_top_desc);
        // A negative total leaves the count view's text untouched; a missing key gives 0 through
        // optInt.
        if (total >= 0) {
            totalTv.setText("" + total);
        }
        if (isConsume)
            descTv.setText("已消耗活跃点");
        else
            descTv.setText("累计获得活跃点");
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        if (jSONObject == null) {
            return false;
        }
        total = jSONObject.optInt("total");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fans_record_top_card_layout;
    }
}
