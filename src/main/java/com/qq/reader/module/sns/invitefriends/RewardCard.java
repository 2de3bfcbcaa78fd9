/*
 * Card for one entry of the reward log: parseData reads type, desc, num and time from the entry's
 * JSON, and attachView puts num, desc and time into three separate text views of layout_reward.
 */
package com.qq.reader.module.sns.invitefriends;

import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class RewardCard extends BaseCard{

    String desc;
    String num;
    String time;
    int type;

    public RewardCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public void attachView() {
        TextView tvNum = (TextView) com.qq.reader.common.utils.ViewHolder
                .findCachedView(getCardRootView(), R.id.tv_count_reward);
        TextView tvDesc = (TextView) com.qq.reader.common.utils.ViewHolder
                .findCachedView(getCardRootView(), R.id.tv_desc_reward);
        TextView tvTime = (TextView) com.qq.reader.common.utils.ViewHolder
                .findCachedView(getCardRootView(), R.id.tv_time_reward);

        tvNum.setText(num);
        tvDesc.setText(desc);
        tvTime.setText(time);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // optInt and optString fall back to 0 and the empty string, so a missing key never fails
        // parsing, and returning true accepts every entry.
        type = jsonObject.optInt("type");
        desc = jsonObject.optString("desc");
        num = jsonObject.optString("num");
        time = jsonObject.optString("time");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.layout_reward;
    }
}
