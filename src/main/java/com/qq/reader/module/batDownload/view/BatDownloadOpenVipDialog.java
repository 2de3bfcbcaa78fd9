/*
 * A membership offer dialog for the batch download flow. Showing it also shows a toast placed
 * above the anchor view, and tapping the open button goes to the membership page.
 * registerOpenVipReceiver listens for the purchase result broadcasts. On success the receiver
 * calls the callback and dismisses the dialog, and dismiss() unregisters the receiver, so
 * registration has to come after activity is set. collect() and openMemberStatistical() both tag
 * statistics with pdId.
 */
package com.qq.reader.module.batDownload.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qq.reader.common.Init;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.utils.CommonDataCallback;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class BatDownloadOpenVipDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The toast's vertical offset is measured from this view's height, so it must be set and
     * measured before show().
     */
    private View anchorView;

    private BroadcastReceiver receiver;
    /**
     * Product id put under "pdid" in both this dialog's statistics and the open-member button's
     * statistics.
     */
    String pdId;
    private Activity activity;
    /**
     * Told about a successful membership purchase by OpenVipResultReceiver with (null, 0); may be
     * null.
     */
    CommonDataCallback callback;

    @Override
    public void collect(DataSet dataSet) {
        super.collect(dataSet);
        dataSet.put("pdid", pdId);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // receiver is only non-null after registerOpenVipReceiver ran, so a dialog that never
        // registered skips unregistering.
        if (receiver != null && activity != null) {
            LocalBroadcastManager.getInstance(activity)
                    .unregisterReceiver(receiver);
        }

    }

    private void showFreeReadToast() {
        // Offset is the screen height minus the anchor's measured height minus 100dp, e.g. 1920 -
        // 300 - 300 (100dp at density 3) = 1320px; an unmeasured anchor counts as 0.
        int height = CommonConstant.screenHeight - anchorView.getMeasuredHeight() -YWCommonUtil.dpToPx(100.0F);

        ReaderToast toast = new ReaderToast(Init.applicationContext, height);
        toast.setDuration(0);
        toast.setMessage("本书可在线免费读");
        toast.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_open_one) {
            // Only the open button leads to the membership page; every click, this one included,
            // is still tracked below.
            JumpActivityUtil.goOpenVip(this.activity, "by084");

        }

        EventTrackAgent.onClick(v);
    }

    /** The statistics of the open-member button, tagged with this dialog's pdId. */
    IStatistical openMemberStatistical() {
        OpenMemberButtonStatistical statistical = new OpenMemberButtonStatistical();
        statistical.dialog = this;
        return statistical;
    }

    /** Listens for the membership purchase result; dismiss unregisters it again. */
    void registerOpenVipReceiver() {
        OpenVipResultReceiver vipReceiver = new OpenVipResultReceiver();
        vipReceiver.dialog = this;
        // Kept in the field so dismiss() can unregister the same instance.
        receiver = vipReceiver;
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonConstant.ACTION_OPEN_VIP_SUCCESS);
        filter.addAction(CommonConstant.ACTION_OPEN_VIP_CANCEL);
        filter.addAction(CommonConstant.ACTION_OPEN_VIP_FAILED);
        // Success, cancel and failure all reach the receiver, but only success acts on the dialog.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the toast appears each time the dialog is shown.
        showFreeReadToast();
    }
}
