package com.qq.reader.module.readpage.readerui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tip the reader shows once a chapter was bought: the chapter is unlocked and the purchase is
 * kept in the account, so the chapter reads again on other devices. One button closes it.
 */
public class PayTipDialog extends Dialog {

    public PayTipDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView tip = new TextView(getContext());
        tip.setText("购买成功，本章已解锁；已购章节保存在账号中，换设备登录也可阅读。");
        content.addView(tip);
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> dismiss());
        content.addView(ok);
        setContentView(content);
        setCanceledOnTouchOutside(true);
    }
}
