/*
 * Shows a cancelable post-recharge dialog that describes the extra currency granted, with an icon,
 * title, subtitle and a button that dismisses it. The caller constructs it with an Activity, then
 * calls setPayData, which validates the input and fills the views. Statistics for the page come
 * from collect, and those for the button from YWPayBridge.attachStatistical.
 */
package com.xx.pay.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.BaseDialog;
import com.xx.pay.R;
import com.xx.pay.YWPayBridge;
import com.xx.pay.debug.YWPayLogger;

public class PaySuccessDialog extends BaseDialog {

    private final Activity activity;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private Button confirmButton;

    public PaySuccessDialog(Activity activity){
        this.activity = activity;
        initDialog(activity, null, R.layout.pay_success_dialog, 0x1, true);
        dialog.setCancelable(true);
        initViews();
    }

    private void initViews() {

        // confirmButton is used immediately and the other views in setPayData, none of them
        // null-checked, so the pay_success_dialog layout must contain all four ids.
        iconView = (ImageView) findViewById(R.id.pay_success_icon);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.title_assist);
        confirmButton = (Button) findViewById(R.id.success_btn);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventTrackAgent.onClick(v);
            }
        });
        YWPayBridge.attachStatistical(confirmButton, new IStatistical() {
            @Override
            public void collect(DataSet ds) {
                ds.put("dt", "button");
                ds.put("did", "I_see");
                ds.put("x2", "3");
            }
        });
    }

    @Override
    public void collect(DataSet ds) {
        ds.put("pdid", "recharge_page_gift_window");
        ds.put("x2", "1");
    }

    /**
     * Returns false and leaves the views unchanged when type or coinNum is -1, or when type is 2
     * and assetValidTime is empty; otherwise returns true.
     */
    public boolean setPayData(int type, int coinNum, String assetValidTime){

        if(-1 == type){
            YWPayLogger.logWarning("PaySuccessDialog", "setData type is -1");
            return false;
        }

        if(-1 == coinNum){
            YWPayLogger.logWarning("PaySuccessDialog", "setData coinNum is -1");
            return false;
        }

        if(2 == type){
            if(TextUtils.isEmpty(assetValidTime)){
                YWPayLogger.logWarning("PaySuccessDialog", "setData validStr is empty");
                return false;
            }
        }

        // Types 1 and 2 pick different icons and wording; for example, type 2 with coinNum 50 puts
        // 50 into the title and appends assetValidTime to the subtitle. Any other type, such as 3,
        // passes validation and returns true without touching the views.
        if(type == 1){
            Drawable bgDrawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.pay_success_xx_icon, null);
            iconView.setImageDrawable(bgDrawable);
            titleView.setText("充值成功，额外获得" + coinNum + "漫渚币");
            subtitleView.setText("奖励已自动下发至账户，可在我的账户查看");
        }else if(type == 2){
            Drawable bgDrawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.pay_success_gift_icon, null);
            iconView.setImageDrawable(bgDrawable);
            titleView.setText("充值成功，额外获得" + coinNum + "赠币");
            subtitleView.setText("赠币可购书，" + assetValidTime);
        }
        return true;
    }
}
