/*
 * Builds a small dismissible dialog from `dialog_simple` with a title, optional detail text, one
 * button and a close icon. The constructor creates the window, looks up the child views, then
 * wires the close icon, in that order. Callers fill in content and the button action through the
 * setters afterwards.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.view.BaseDialog;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

/**
 * 简易通用弹层（标题，详细描述，按钮）
 */
public class SimpleDialog extends BaseDialog {

    private TextView titleView;
    private TextView detailView;
    private Button button;
    private ImageView closeView;

    /**
     * `initDialog` runs only if no dialog exists yet. Outside touches and back both cancel, and
     * the background is dimmed. Night-mode handling is turned off for this dialog.
     */
    public SimpleDialog(Activity pActivity) {
        if (dialog == null) {
            initDialog(pActivity, null, R.layout.dialog_simple, 0, true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getNightModeUtil().setEnabled(false);
        // `bindCloseListener` uses `closeView`, which `initViews` assigns, so this order must
        // stay.
        initViews();
        bindCloseListener();
    }


    /**
     * A tap on the root container dismisses the dialog. Child views are looked up under that root
     * through the cached lookup, and the button gets a default statistics binding.
     */
    private void initViews() {
        //统一监听
        ViewGroup root = (ViewGroup) dialog.findViewById(com.xx.pay.R.id.rl_root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDialog.this.dismiss();
                EventTrackAgent.onClick(v);
            }
        });
        this.titleView = (TextView) ViewHolder.findCachedView(root,R.id.tv_title);
        this.detailView = (TextView) ViewHolder.findCachedView(root,R.id.tv_detail);
        this.button = (Button) ViewHolder.findCachedView(root,R.id.btn);
        this.closeView = (ImageView) ViewHolder.findCachedView(root,R.id.iv_close);
        StatisticsBinder.bindStatistical(button, new DefaultItemStat());
    }

    private void onCloseClick(View v){
        this.dismiss();
        EventTrackAgent.onClick(v);
    }

    /**
     * Colors and drawables are resolved from application resources. The call does nothing if the
     * button was not found.
     */
    public void setButtonStyle(@ColorRes int textColor, @DrawableRes int background ) {
        if (this.button != null) {
            button.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(textColor));
            button.setBackgroundDrawable(ReaderApplication.getApplicationImp().getResources().getDrawable(background));
        }
    }

    /**
     * Null or empty text hides the detail line. Non-empty text sets it and makes the line visible
     * again, even if it was hidden earlier.
     */
    public void setDetailText(CharSequence text){
        if(TextUtils.isEmpty(text)){
            detailView.setVisibility(View.GONE);
        } else {
            detailView.setText(text);
            detailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These setters assume `initViews` found the views; a missing id fails here.
     */
    public void setButtonText(CharSequence text){
        this.button.setText(text);
    }

    public void setButtonClickListener(View.OnClickListener listener){
        this.button.setOnClickListener(listener);
    }

    public void setTitleText(CharSequence text){
        this.titleView.setText(text);
    }

    /**
     * A tap on the close icon dismisses the dialog and then reports the click.
     */
    private void bindCloseListener(){
        this.closeView.setOnClickListener(v -> onCloseClick(v));
    }

}
