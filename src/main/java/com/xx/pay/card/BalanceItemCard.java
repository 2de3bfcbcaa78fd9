/*
 * Shows two coin balances parsed from a JSON response string: the "balance" value goes to the
 * first text view and the "freeBalance" value to the second. Responses with a non-zero code, or
 * that fail to parse, show zeros. A response without a "data" object hides the whole card.
 */
package com.xx.pay.card;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xx.pay.R;
import com.xx.pay.debug.YWPayLogger;

import org.json.JSONObject;

public class BalanceItemCard extends FrameItemCard {

    private TextView coinNumText;
    private TextView giftCoinNumText;

    public BalanceItemCard(Context context, ViewGroup parent, Handler handler, int position) {
        super(context, parent, handler, position);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.balance_item;
    }

    @Override
    public void initViews() {
        coinNumText = itemView.findViewById(R.id.xx_user_coin_num);
        giftCoinNumText = itemView.findViewById(R.id.xx_user_gift_coin_num);
    }

    @Override
    public void setData(String responseData) {
        super.setData(responseData);
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            int code = jsonObject.optInt("code");
            // Any non-zero or missing code shows zeros but leaves the card's visibility as it was.
            // A missing "code" reads as 0 and so passes this check.
            if (code != 0) {
                YWPayLogger.logWarning("BalanceItemCard", "setData code != 0");
                coinNumText.setText(String.valueOf(0));
                giftCoinNumText.setText(String.valueOf(0));
                return;
            }
            JSONObject dataJsonObject = jsonObject.optJSONObject("data");
            // Unlike the non-zero code case, this hides the card entirely rather than showing
            // zeros.
            if (dataJsonObject == null) {
                YWPayLogger.logWarning("BalanceItemCard", "setData data is null");
                itemView.setVisibility(View.GONE);
                return;
            }
            dataJsonObject.optInt("isLogin");
            dataJsonObject.optInt("isfirstSave");
            // Missing keys fall back to 0. For example, {"code":0,"data":{"balance":30}} shows 30
            // and 0.
            long freeBalance = dataJsonObject.optLong("freeBalance", 0);//赠币数
            long balance = dataJsonObject.optLong("balance", 0);//充值币数
            coinNumText.setText(String.valueOf(balance));
            giftCoinNumText.setText(String.valueOf(freeBalance));
            // Makes the card visible again if an earlier response without "data" hid it.
            itemView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            YWPayLogger.logWarning("BalanceItemCard", "setData Exception: " + e.toString());
            coinNumText.setText(String.valueOf(0));
            giftCoinNumText.setText(String.valueOf(0));
        }
    }
}
