package com.qq.reader.view.dialog;

import android.app.Activity;

import com.qq.reader.view.TopbarDialog;
import com.qq.reader.view.panel.PanelView;

/**
 * The read page's floating panel that goes with the top bar: while it is shown the top bar keeps
 * only back and title, and the menu key closes it.
 */
public class ReaderDialogManager extends PanelView {

    /** Told around the panel's showing; which is the panel type. */
    public interface Callback {
        void onPreShow(int which);

        void onPostDismiss(int which);
    }

    private TopbarDialog topbarDialog;

    public ReaderDialogManager(Activity activity, int type) {
        super(activity, type);
    }

    public void setTopbarDialog(TopbarDialog topbarDialog) {
        this.topbarDialog = topbarDialog;
    }

    @Override
    public void show() {
        super.show();
        if (topbarDialog != null) {
            topbarDialog.setPanelShowing(true);
        }
    }

    @Override
    public void onDismiss() {
        if (topbarDialog != null) {
            topbarDialog.setPanelShowing(false);
        }
        super.onDismiss();
    }

    /** The menu key closes a shown panel. @return true when it did */
    public boolean onMenuKey() {
        if (isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }
}
