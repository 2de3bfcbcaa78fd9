/*
 * Builds a dialog from the user center VIP layout with a title, a content text, and OK and close
 * buttons. Both buttons dismiss the dialog and then record the click. Callers fill the texts
 * through setVipTitle and setVipContent after construction, and the dialog is tagged with the
 * vip_detail dialog stat.
 */
package com.xx.reader.main.usercenter;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qq.reader.common.stat.spider.AppStaticDialogStat;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BaseDialog;
import com.xx.reader.R;

public class XXUserCenterVipDialog extends BaseDialog {
    private TextView vipTitleView;
    private View closeButton;
    private TextView vipContentView;
    private View okButton;


    public XXUserCenterVipDialog(Activity activity) {

        // initDialog runs only if the base class has no dialog yet, but the views below are looked
        // up either way, so that layout must hold all four ids or findViewById returns null and
        // setting the listeners fails.
        if(dialog == null){
            initDialog(activity,null,R.layout.xx_user_center_vip_dialog,0,false);
        }

            vipTitleView = (TextView)findViewById(R.id.tv_user_center_vip_title);
        vipContentView = (TextView)findViewById(R.id.tv_vip_content);
        okButton = findViewById(R.id.user_center_vip_ok_btn);
        okButton.setOnClickListener(v->this.onOkClick(v));
        closeButton = findViewById(R.id.close_user_center_vip);
        closeButton.setOnClickListener(v->onCloseClick(v) );
        setStatistical(new AppStaticDialogStat("vip_detail"));
    }


    private void onOkClick(View view){
        this.dismiss();
        EventTrackAgent.onClick(view);
    }

    private void onCloseClick(View view){
        this.dismiss();
        EventTrackAgent.onClick(view);
    }

    @Override
    public Window getWindow() {
        // Relies on dialog, which the constructor creates.
        return dialog.getWindow();
    }

    public void setVipContent(String content){
        vipContentView.setText(content);
    }
    public void setVipTitle(String title){
        vipTitleView.setText(title);
    }
}
