/*
 * Base for non-cancelable open-VIP reminder dialogs built from one OpenVipDialogData. initView
 * finds the shared views and lets the subclass build its content through initContentView. The
 * constructor then fills texts and click handlers from data and binds click statistics. Subclasses
 * supply the open-VIP jump URL and any extra views, and they can supply a pdid that is added to
 * the collected data.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.dialog.model.OpenVipDialogData;
import com.xx.reader.R;

public abstract class OpenVipAbstractDialog extends Base4TabDialog {
    protected OpenVipDialogData data;
    protected TextView titleView;
    protected TextView tagText;
    protected Button openVipButton;
    protected RelativeLayout openLayout;
    protected TextView tipText;
    protected FrameLayout contentLayout;

    public OpenVipAbstractDialog(Activity activity, int style, int show_loc, OpenVipDialogData data) {
        super(activity, style, show_loc);
        this.data = data;
        //不可取消弹框
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        // fillData and bindStatistics dereference the views, so initView must have assigned them
        // before this point.
        fillData();
        bindStatistics();
    }

    private void bindStatistics() {
        // Values are read when statistics are collected, so did holds the current button or tip
        // text, not the text at bind time.
        StatisticsBinder.bindStatistical(openVipButton, new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "text");
                dataSet.put("did", getButtonText());
            }
        });
        StatisticsBinder.bindStatistical(tipText, new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "text");
                dataSet.put("did", getTipText());
            }
        });
    }

    protected String getTipText() {
        return tipText.getText().toString();
    }

    protected String getButtonText() {
        return openVipButton.getText().toString();
    }

    /**
     * Empty by default; subclasses can override it to set the pdid put in collect.
     */
    protected String getPdid() {
        return "";
    }

    protected void fillData() {
        // With null data no text is set and no listener is attached, including the close button,
        // and loadAdImage reports failure.
        if (data != null) {
            titleView.setText(data.getTitle());

            openVipButton.setText(data.getBtnName());
            openVipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target comes from the subclass's getJumpUrl, and the dialog is dismissed
                    // right after the jump is started.
                    JumpActivityUtil.goOpenVip(activity, getJumpUrl());
                    dismiss();
                    EventTrackAgent.onClick(v);
                }
            });
            // A null or empty tag hides the tag label.
            if (TextUtils.isEmpty(data.getBtnTag())) {
                tagText.setVisibility(View.GONE);
            } else {
                tagText.setVisibility(View.VISIBLE);
                tagText.setText(data.getBtnTag());
            }
            tipText.setText(data.getBottomDesc());
            tipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tip acts as a link only when bottomAction is 1 and a URL is present;
                    // dismissal is skipped if executing the URL throws, and the click is tracked
                    // in every case.
                    if(data.getBottomAction()==1&&!TextUtils.isEmpty(data.getBottomUrl())){
                        try{
                            URLCenter.excuteURL(activity,data.getBottomUrl());
                            dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    EventTrackAgent.onClick(v);
                }
            });

            // Subclass hook runs after the common views are filled and before the close button is
            // wired.
            initExtraViews();

            dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    @Override
    public void collect(DataSet dataSet) {
        super.collect(dataSet);
        dataSet.put("pdid", getPdid());
    }

    @Override
    public void show() {
        super.show();
        // State 2 is recorded with Dialog4TabManager after the base show.
        Dialog4TabManager.getInstance().setState(2);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_remind_open_vip;
    }

    @Override
    protected void initView(int width, int height) {
        titleView = (TextView) findViewById(R.id.tv_title);
        tagText = (TextView) findViewById(R.id.tv_tag);
        openVipButton = (Button) findViewById(R.id.btn_open_vip);
        openLayout = (RelativeLayout) findViewById(R.id.btn_open_layout);
        tipText = (TextView) findViewById(R.id.tv_tip);
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        // Subclass content is built as soon as the shared views are found, before data is applied.
        initContentView();
    }

    protected abstract void initContentView();

    protected abstract void initExtraViews();

    protected abstract String getJumpUrl();

    @Override
    public void loadAdImage(onDataFinishListener onDataFinishListener, @NonNull Handler handler) {
        // Success only when data was supplied.
        if (data != null) {
            onDataFinishListener.onSuccess();
        } else {
            onDataFinishListener.onFailure();
        }
    }
}
