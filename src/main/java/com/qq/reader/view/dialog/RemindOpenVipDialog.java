/*
 * Bookshelf variant of the VIP dialog that hides the header and pulls the reminder block to the
 * top. It counts how often the user closes it and stamps each showing, writing both values to user
 * config.
 */
package com.qq.reader.view.dialog;

import android.view.View;
import android.widget.RelativeLayout;

import com.qq.reader.appconfig.Config;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

public class RemindOpenVipDialog extends OpenVipDialog {
    /**
     * Static, so the values are shared by every instance in the process; they are written to
     * config whenever they change.
     */
    public static long lastShowTime = 0;
    public static int closeCount = 0;

    @Override
    protected void initContentView() {
        super.initContentView();
        subtitleView.setVisibility(View.GONE);
        titleView2.setVisibility(View.GONE);
        // The top margin is zeroed because the header above is hidden; the cast requires the
        // reminder block's parent to be a RelativeLayout.
        findViewById(R.id.rv_dialog_header).setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams) remindLayout.getLayoutParams()).topMargin = 0;
    }

    @Override
    protected void fillData() {
        // The listener is set after the parent fills the dialog, so it replaces any click listener
        // already on close_btn.
        super.fillData();
        dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
                closeCount += 1;

                Config.UserConfig.setRemindOpenVipCloseCount(activity, closeCount);
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The time is taken after the parent's show returns and is kept both in memory and in
        // config.
        lastShowTime = System.currentTimeMillis();
        Config.UserConfig.setRemindOpenVipShowTime(activity, lastShowTime);
    }

    @Override protected String getJumpUrl() {
        return "by068";
    }

    @Override protected String getPdid() {
        return "vip_bookshelf_open_remind";
    }
}
