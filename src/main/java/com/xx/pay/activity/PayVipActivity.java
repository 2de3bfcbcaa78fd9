/*
 * Shows the VIP month gear items from the pay service in a list. readExtras runs during the base
 * onCreate and again on each retry, and it requests pay info of type "vip". The base class turns
 * the answer into a message, and onPayDataLoaded puts the items into the adapter. Payment results
 * arrive through a receiver registered in onCreate and removed in onDestroy, and each one is shown
 * as a toast.
 */
package com.xx.pay.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.qq.reader.view.ReaderToast;
import com.xx.pay.PayManager;
import com.xx.pay.PayResultReceiverImpl;
import com.xx.pay.R;
import com.xx.pay.YWPayBridge;
import com.xx.pay.payinject.IPayCallBack;
import com.xx.pay.util.PayLogger;
import com.xx.pay.view.VipRecycleViewAdapter;
import com.ixlefen.pay.core.entity.PayInfoRespItem;
import com.ixlefen.pay.core.entity.PayMonthGearItem;

import java.util.ArrayList;

public class PayVipActivity extends PayBaseActivity<PayMonthGearItem> {

    private VipRecycleViewAdapter adapter;
    private YWPayBridge payBridge;
    private PayResultReceiverImpl payResultReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A row's pay answers through the pay SDK's result broadcast; the user sees it as a toast.
        payResultReceiver = new PayResultReceiverImpl(new IPayCallBack() {
            @Override
            public void onPaySuccess(int statu, String orderId, float amount, long ywAmount, int channelID, String info) {
                ReaderToast.makeTextWithMessage(PayVipActivity.this, info, 300).show();
            }

            @Override
            public void onPayFailed(int statu, String orderId, float amount, long ywAmount, int channelID, String info) {
                ReaderToast.makeTextWithMessage(PayVipActivity.this, info, 300).show();
            }

            @Override
            public void onPayCancel() {
                ReaderToast.makeTextWithMessage(PayVipActivity.this, getString(R.string.ywpay_pay_cancel), 300).show();
            }
        });
        // Registered after super.onCreate, so the data request is already under way; it stays
        // registered until onDestroy.
        YWPayBridge.registerReceiver(this, payResultReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YWPayBridge.unregisterReceiver(this, payResultReceiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_vip_view_layout;
    }


    @Override
    protected void initViews() {
        // super binds the shared header and loading views; the list and its adapter are set up
        // after.
        super.initViews();
        recyclerView = (RecyclerView) findViewById(R.id.list_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        payBridge = new YWPayBridge(null);
        adapter = new VipRecycleViewAdapter(getContext(), payBridge);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void readExtras() {
        super.readExtras();

        // A new PayManager and callback are built on every call, so a retry does not reuse the
        // previous request's objects.
        payManager = new PayManager();
        payManager.setPayType("vip");
        payCallback = createPayCallback();
        payManager.requestPayInfo(PayVipActivity.this, true, false, payCallback);
    }

    @Override
    protected void onPayDataLoaded(Message message) {
        super.onPayDataLoaded(message);
        // Each guard logs and returns, leaving the list as it was: no adapter, a payload that is
        // not a PayInfoRespItem, or no month gear list.
        if (adapter == null) {
            PayLogger.log("PayLevelActivity", "handleMessageImp MSG_VIP_DATA_SUCCESS mAdapter is null");
            return;
        }
        if (!(message.obj instanceof PayInfoRespItem)) {
            PayLogger.log("PayLevelActivity", "handleMessageImp MSG_VIP_DATA_SUCCESS !(msg.obj instanceof PayInfoRespItem)");
            return;
        }
        PayInfoRespItem respItem = (PayInfoRespItem) message.obj;
        ArrayList<PayMonthGearItem> payMonthGearItems = respItem.getMonthGearConfList();

        if (payMonthGearItems == null) {
            PayLogger.log("PayLevelActivity", "handleMessageImp MSG_VIP_DATA_SUCCESS payMonthGearItems is null");
            return;
        }

        // notifyDataSetChanged redraws every row rather than only the changed ones.
        adapter.setItems(payMonthGearItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppMethodBeat.at(this, hasFocus);
    }
}
