package com.xx.reader.paracomment;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.popup.PopupWindowWithArrow;

/**
 * The report button of a reply's long-press menu: closes the menu and reports the reply at
 * position through the page.
 */
class ReportClickListener implements View.OnClickListener {
    final ParaCommentReplyActivityOld activity;
    final PopupWindowWithArrow popup;
    final int position;

    ReportClickListener(ParaCommentReplyActivityOld activity, PopupWindowWithArrow popup, int position) {
        this.activity = activity;
        this.popup = popup;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        activity.onPopupReport(popup, position, v);
        EventTrackAgent.onClick(v);
    }
}
