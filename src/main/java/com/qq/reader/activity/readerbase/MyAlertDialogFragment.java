/*
 * A DialogFragment whose dialog is built by a DialogHost rather than by the fragment itself.
 * newInstance stores the dialog id and optional config bundle in the arguments and keeps a direct
 * host reference. onCreateDialog and onCancel use that reference, or else a parent fragment or
 * activity that implements DialogHost. Dismissal goes to an optional OnDismissListener. show()
 * first sets DialogFragment's internal shown flags by reflection, then adds the fragment with
 * commitAllowingStateLoss, so showing after state is saved does not throw.
 */
package com.qq.reader.activity.readerbase;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qq.reader.statistics.hook.view.HookDialogFragment;

import java.lang.reflect.Field;

public class MyAlertDialogFragment extends HookDialogFragment {
    private static final String BUNDLE_DIALOG_TYPE = "BUNDLE_DIALOG_TYPE";
    private static final String BUNDLE_DIALOG_BUNDLE = "BUNDLE_DIALOG_BUNDLE";
    /**
     * Set only by newInstance and never written to the arguments, so a fragment the system
     * recreates has it null and must rely on getTempHost.
     */
    private DialogHost mDialogHost;

    /**
     * Looks up a fallback host, preferring the parent fragment over the activity; returns null
     * when neither implements DialogHost.
     */
    private DialogHost getTempHost() {
        Fragment parentFragment = this.getParentFragment();
        if (parentFragment instanceof DialogHost) {
            return (DialogHost) parentFragment;
        }

        FragmentActivity activity = this.getActivity();
        if (activity instanceof DialogHost) {
            return (DialogHost) activity;
        }

        return null;
    }

    /**
     * A null config bundle is not stored, so onCreateDialog later reads null for it; a null host
     * is allowed and leads to the getTempHost fallback.
     */
    public static MyAlertDialogFragment newInstance(int dialogId, @Nullable Bundle dialogConfigBundle, DialogHost dialogHost) {
        MyAlertDialogFragment MyAlertDialogFragment = new MyAlertDialogFragment();
        Bundle args = new Bundle();
        MyAlertDialogFragment.mDialogHost = dialogHost;
        args.putInt(BUNDLE_DIALOG_TYPE, dialogId);
        if (null != dialogConfigBundle) {
            args.putBundle(BUNDLE_DIALOG_BUNDLE, dialogConfigBundle);
        }
        MyAlertDialogFragment.setArguments(args);
        return MyAlertDialogFragment;
    }

    // Marks the fragment as shown so that show() can commit the transaction itself
    private void setDialogFramentField() {
        // Both fields are private members of androidx DialogFragment looked up by name; if either
        // lookup fails, the exception is only printed and show() still adds the fragment.
        try {
            Field dismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            dismissedField.setAccessible(true);
            dismissedField.setBoolean(this, false);
            Field shownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.setBoolean(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Forwards the cancel only while attached to an activity; the explicit host wins over the
        // parent fragment or activity.
        if (getActivity() != null) {
            DialogHost dialogHost = mDialogHost != null ? mDialogHost : getTempHost();
            if (dialogHost != null) {
                dialogHost.onFragmentDialogCancel(dialog);
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the arguments that newInstance sets; a fragment created without them would
        // fail here.
        int id = getArguments().getInt(BUNDLE_DIALOG_TYPE);
        Bundle dialogConfigBundle = getArguments().getBundle(BUNDLE_DIALOG_BUNDLE);
        Dialog dialog = null;
        if (mDialogHost != null) {
            dialog = mDialogHost.createDialog(id, dialogConfigBundle);
        } else {
            DialogHost dialogHost = getTempHost();
            if (dialogHost != null) {
                dialog = dialogHost.createDialog(id, dialogConfigBundle);
            }
        }
        // When no host is found or the host returns null, the default DialogFragment dialog is
        // used, so this never returns null.
        return null == dialog ? super.onCreateDialog(savedInstanceState) : dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Optional and unset by default; onDismiss skips it when null.
     */
    private OnDismissListener onDismissListener;

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Implemented by the caller passed to newInstance, or by the parent fragment or activity; it
     * builds the dialog for an id and receives cancel events.
     */
    public interface DialogHost {

        /**
         * 去除框架相关api的依赖
         *
         * @param dialogId     包装系统dialogid
         * @param dialogBundle 预置函数参数
         * @return 返回一个dialog
         */
        @Nullable
        Dialog createDialog(int dialogId, Bundle dialogBundle);

        void onFragmentDialogCancel(DialogInterface dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Must run before the transaction so the fragment's flags already mark it as shown when it
        // is added.
        setDialogFramentField();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
