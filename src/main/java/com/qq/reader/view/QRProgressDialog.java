/*
 * Progress dialog built on BaseDialog from an update layout that holds a numbered progress bar and
 * a message line. The constructor inflates the layout and wires the views; setProgress forwards
 * values straight to the bar, and show displays the dialog.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.xx.reader.R;

public class QRProgressDialog extends BaseDialog {
    private TextView infoText;
    private NumberProgressBar progressBar;
    private double progressValue = -1.0d;
    private double percentValue = 0.0d;
    private final int maxProgress = 10000;
    private final int maxPercent = 100;
    private final Context context;
    private String tag = "QRProgressDialog";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 800:
                    synchronized (QRProgressDialog.this.progressBar) {
                        if (QRProgressDialog.this.progressValue != 0.0d) {
                            QRProgressDialog.this.progressValue = 0.0d;
                            return;
                        }
                        return;
                    }
                default:
                    return;
            }
        }
    };


    /**
     * Setup runs only while the inherited dialog is null; if it were already set, progressBar and
     * infoText would not be assigned.
     */
    public QRProgressDialog(Activity act, String infotext) {
        this.context = act;
        if (this.dialog == null) {
            this.percentValue = 100.0d;
            initDialog(act, null, R.layout.app_update_dialog, 0, false);
            this.dialog.setCancelable(true);
            // Back-press or outside cancellation is routed through cancelDialog.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    QRProgressDialog.this.cancelDialog();
                }
            });
            this.progressBar = (NumberProgressBar) this.dialog.findViewById(R.id.numberbar);
            this.progressBar.setFocusable(false);
            this.infoText = (TextView) this.dialog.findViewById(R.id.infotext);
            this.infoText.setText(infotext);
        }
    }

    /**
     * Cancels only if the dialog is still showing, but closes the window's panels in either case
     * and always returns true.
     */
    private boolean cancelDialog() {
        if (this.dialog.isShowing()) {
            this.dialog.cancel();
        }
        this.dialog.getWindow().closeAllPanels();
        return true;
    }

    public void setProgress(int progress) {
        this.progressBar.setProgress(progress);
    }


    @Override
    public void show() {
        this.dialog.show();
    }
}
