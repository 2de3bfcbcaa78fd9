/*
 * Wraps one android Dialog that a subclass makes with initDialog; until that runs, the forwarding
 * setters do nothing and getters return null, while getContext falls back to the activity.
 * initDialog fills the window from a view or a layout id, places it by type, and hooks dismissal
 * so onDismiss() runs first and then any listener from setOnDismissListener. The style id and the
 * night-mask flag are read only when the dialog and the night helper are made, so they must be set
 * beforehand. Statistics are passed on to an optional delegate.
 */
package com.qq.reader.view;

import android.app.Activity;

import com.qq.reader.common.utils.NightModeUtil;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

/**
 * Base of the app's own dialogs: holds one android Dialog built from a layout by initDialog and
 * forwards show/dismiss to it. type 0 shows it centred, 1 at the bottom across the width, other
 * values at the top (popup menus). Subclasses hook onDismiss().
 */
public class BaseDialog implements IStatistical {
    public Dialog dialog;
    private Activity mActivity;
    private boolean mEnableNightMask = true;
    private IStatistical mStatistical;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /** The theme the next initDialog builds its Dialog with (0: the activity's). */
    private int mStyleId;

    /** The dialog under the name the Kotlin subclasses read (mDialog). */
    public Dialog getMDialog() {
        return dialog;
    }

    /**
     * This form never goes full screen and keeps the dim behind the window.
     */
    public void initDialog(Activity activity, View view, int layoutId, int type, boolean cancelOnTouchOutside) {
        initDialog(activity, view, layoutId, type, cancelOnTouchOutside, false, true);
    }

    protected void initDialog(Activity activity, View view, int layoutId, int type, boolean cancelOnTouchOutside,
                              boolean fullScreen, boolean dimBehind) {
        mActivity = activity;
        // mStyleId is read only here, so setmStyleId must come before initDialog to have any
        // effect.
        dialog = mStyleId != 0 ? new Dialog(activity, mStyleId) : new Dialog(activity);
        // The platform requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (view != null) {
            dialog.setContentView(view);
        } else {
            // A given view wins; layoutId is used only when view is null.
            dialog.setContentView(layoutId);
        }
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            if (type == 0) {
                lp.gravity = Gravity.CENTER;
            } else if (type == 1) {
                lp.gravity = Gravity.BOTTOM;
                // Type 1 is a sheet along the bottom edge at full width; the height stays as the
                // window had it.
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.gravity = Gravity.TOP;
            }
            if (fullScreen) {
                // Full screen overrides whatever width the type set.
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            window.setAttributes(lp);
            if (!dimBehind) {
                // Clearing the flag leaves whatever is behind the window undimmed.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        dialog.setOnDismissListener(d -> {
            onDismiss();
            // The listener is read at dismiss time, so setOnDismissListener works before or after
            // initDialog.
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(d);
            }
        });
    }

    private NightModeUtil mNightModeUtil;

    /**
     * The night mask helper of this dialog; null until initDialog has made the dialog.
     */
    public NightModeUtil getNightModeUtil() {
        if (mNightModeUtil == null && dialog != null) {
            // Made once, with the mask flag as it is at that moment; a later setEnableNightMask
            // does not change an existing helper.
            mNightModeUtil = new NightModeUtil(dialog, mEnableNightMask);
        }
        return mNightModeUtil;
    }

    /** Called after the dialog was dismissed. */
    public void onDismiss() {
    }

    public View findViewById(int id) {
        return dialog == null ? null : dialog.findViewById(id);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return dialog != null ? dialog.getContext() : mActivity;
    }

    public Window getWindow() {
        return dialog == null ? null : dialog.getWindow();
    }

    public void show() {
        // Skips showing while the host activity is finishing or destroyed, where adding the window
        // would fail; with no activity held it shows whenever the dialog exists.
        if (dialog != null && (mActivity == null || (!mActivity.isFinishing() && !mActivity.isDestroyed()))) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Only a showing dialog is dismissed, so repeated calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Dismisses unless the host activity is gone, where dismissing would throw. */
    public void safeDismiss() {
        try {
            // Skips dismissing once the host is destroyed; a window already detached surfaces as
            // IllegalArgumentException, which is swallowed.
            if (mActivity == null || !mActivity.isDestroyed()) {
                dismiss();
            }
        } catch (IllegalArgumentException ignored) {
            // window already detached
        }
    }

    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        if (dialog != null) {
            dialog.setOnShowListener(listener);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }

    public void setmStyleId(int styleId) {
        mStyleId = styleId;
    }

    public void setEnableNightMask(boolean enable) {
        mEnableNightMask = enable;
    }

    public boolean isEnableNightMask() {
        return mEnableNightMask;
    }

    public void setStatistical(IStatistical statistical) {
        mStatistical = statistical;
    }

    @Override
    public void collect(DataSet dataSet) {
        // Without a delegate nothing is added to the data set.
        if (mStatistical != null) {
            mStatistical.collect(dataSet);
        }
    }
}
