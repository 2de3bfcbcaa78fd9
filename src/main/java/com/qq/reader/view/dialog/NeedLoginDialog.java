/*
 * Bottom-anchored, full-screen dialog that tells the user the login state was lost and offers
 * re-login or cancel. Its texts come from the reader module's strings, while its layout and view
 * ids come from the pay module's resources. initView fills and wires the views, show records state
 * 2 with Dialog4TabManager and sends a statistic, and LoginManager is notified once the dialog is
 * on screen.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

public class NeedLoginDialog extends Base4TabDialog
{
    private TextView sureButton;
    private TextView cancelButton;
    private TextView messageText;
    private TextView titleText;

    public NeedLoginDialog(Activity activity)
    {
        // Style 1 matches what getStyleRes returns.
        super(activity, 1, Gravity.BOTTOM);
    }

    @Override
    public void show()
    {
        super.show();
        Dialog4TabManager.getInstance().setState(2);
        RDM.stat("event_z501", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void initView(int width, int height)
    {
        sureButton = (TextView) findViewById(R.id.sureButton);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        messageText = (TextView) findViewById(R.id.message_dialog_message);
        titleText = (TextView) findViewById(R.id.message_dialog_title);
        titleText.setText(com.xx.reader.R.string.login_statelost);
        messageText.setText(com.xx.reader.R.string.login_needlogin);
        sureButton.setVisibility(View.VISIBLE);
        sureButton.setText(com.xx.reader.R.string.login_relogin);
        sureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens login first, then dismisses this dialog and records the re-login
                // statistic.
                JumpActivityUtil.goLogin(activity,null);
                dismiss();
                RDM.stat("event_z502", null, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        });
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(com.xx.reader.R.string.login_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses cancel rather than dismiss, as does the outside touch allowed below.
                cancel();
                EventTrackAgent.onClick(v);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        // Notified from onShow, so LoginManager hears of the dialog only once it is displayed, not
        // when show is merely called.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                LoginManager.onNeedLoginDialogShow();
            }
        });
    }

    @Override
    protected int getStyleRes()
    {
        return 1;
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.message_dialog;
    }

    @Override
    protected boolean isFullScreen()
    {
        return true;
    }

    /**
     * There is no data to fetch, so success is reported at once.
     */
    @Override
    public void loadAdImage(onDataFinishListener onDataFinishListener, @NonNull Handler handler)
    {
        onDataFinishListener.onSuccess();
    }
}
