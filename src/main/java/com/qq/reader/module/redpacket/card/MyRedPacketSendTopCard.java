/*
 * Shows the sent-packets header, mirroring the received header: parseData reads totalAmount and
 * total, and attachView writes the amount and fills the sent-count string resource.
 */
package com.qq.reader.module.redpacket.card;

import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

import org.json.JSONObject;

public class MyRedPacketSendTopCard extends BaseCard {

    private int totalAmount;

    private int totalCount;

    public MyRedPacketSendTopCard(NativeBasePage nativeBasePage, String s) {
        super(nativeBasePage, s);
    }

    @Override
    public void attachView() {
        TextView totalAmountTextView = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_total_amount);
        TextView countDescTextView= (TextView) ViewHolder.get(getCardRootView(), R.id.tv_red_packet_count_desc);
        totalAmountTextView.setText(String.valueOf(totalAmount));
        String countDesc = ReaderApplication.getApplicationImp().getResources().getString(R.string.my_red_packet_count_sent_desc);
        // total 7 is passed as "7" into the resource's placeholder.
        countDescTextView.setText(String.format(countDesc, String.valueOf(totalCount)));
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // json is used without a null check, so null throws from here.
        totalAmount = json.optInt("totalAmount");
        totalCount = json.optInt("total");
        // Returns false whenever totalAmount is zero, negative or absent, regardless of the count.
        return totalAmount > 0;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.my_red_packet_top_card_layout;
    }
}
