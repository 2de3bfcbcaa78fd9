package com.qq.reader.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

/**
 * Dialog fragment with a transparent window placed by gravity (full width at the bottom), optional
 * full-screen size and window animation; it adds its statistics to events of its views.
 */
public class BaseDialogFragment extends DialogFragment implements IStatistical {
    private int gravity = Gravity.CENTER;
    private boolean fullScreen;
    private int windowAnimStyleRes;
    /** How much the window darkens what lies behind it, 0 to 1; negative keeps the theme's. */
    private float dimBehindAlpha = -1f;

    /**
     * Told when the dialog has been dismissed.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    @Nullable
    private OnDismissListener onDialogDismissListener;

    /** The listener told when this dialog has been dismissed. */
    public void setOnDialogDismissListener(@Nullable OnDismissListener listener) {
        this.onDialogDismissListener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
        if (onDialogDismissListener != null) {
            onDialogDismissListener.onDismiss();
        }
    }

    /** Set by a subclass's show() when it adds itself, before the dialog exists; cleared on dismiss. */
    private boolean showing;

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /** Whether this fragment's dialog is on screen (or being added by show()). */
    public boolean isShowing() {
        return showing || (getDialog() != null && getDialog().isShowing());
    }

    /** Shows the dialog, tagged with its class name. */
    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public int getWindowAnimStyleRes() {
        return windowAnimStyleRes;
    }

    /** The dialog's window; null before the dialog is created. */
    @Nullable
    public Window getWindow() {
        Dialog dialog = getDialog();
        return dialog == null ? null : dialog.getWindow();
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setDimBehindAlpha(float alpha) {
        this.dimBehindAlpha = alpha;
    }

    public void setWindowAnimStyleRes(int styleRes) {
        this.windowAnimStyleRes = styleRes;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = gravity;
        if (fullScreen) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (gravity == Gravity.BOTTOM) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (windowAnimStyleRes != 0) {
            lp.windowAnimations = windowAnimStyleRes;
        }
        if (dimBehindAlpha >= 0) {
            lp.dimAmount = dimBehindAlpha;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

    @Override
    public void collect(DataSet dataSet) {
    }
}
