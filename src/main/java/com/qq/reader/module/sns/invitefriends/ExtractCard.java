/*
 * Card for one entry of the extract log: parseData copies desc, num and time from the entry's
 * JSON, and attachView writes them into layout_extract.
 */
package com.qq.reader.module.sns.invitefriends;

import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class ExtractCard extends BaseCard{

    String desc;
    String num;
    String time;

    public ExtractCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public void attachView() {
        TextView tvTime = (TextView) com.qq.reader.common.utils.ViewHolder
                .findCachedView(getCardRootView(), R.id.tv_time_extract);
        TextView tvDescNum = (TextView) com.qq.reader.common.utils.ViewHolder
                .findCachedView(getCardRootView(), R.id.tv_desc_extract);

        // Number and description share one line joined by a full-width colon, so num "5" and desc
        // "abc" show as "5：abc". Missing keys arrive as empty strings from optString.
        tvDescNum.setText(num + "："+ desc);
        tvTime.setText(time);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        desc = jsonObject.optString("desc");
        num = jsonObject.optString("num");
        time = jsonObject.optString("time");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.layout_extract;
    }
}
