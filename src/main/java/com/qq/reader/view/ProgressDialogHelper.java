/*
 * Keeps one ProgressDialog per host in a static WeakHashMap, so an entry goes once its key is
 * garbage collected. Every public show funnels into the private show, which creates the dialog on
 * first use and after that only changes its message. dismiss removes the entry, so the next show
 * builds a new dialog.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

import com.xx.reader.common.app.SimpleActivityLifecycleCallback;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows one progress dialog per host (activity or fragment) and dismisses it again; showing twice
 * updates the message of the dialog already shown.
 */
public class ProgressDialogHelper {
    /**
     * Keyed by the host object itself, whether an activity or a fragment.
     */
    private static final Map<Object, ProgressDialog> sDialogs = new WeakHashMap<>();
    private static boolean sLifecycleRegistered;

    /**
     * On the first show, registers one application-wide callback for the life of the process. When
     * an activity is destroyed, the callback drops the entries whose dialog belongs to it,
     * including those of its fragments; the entries are only removed, not dismissed.
     */
    private static void registerLifecycle(Activity activity) {
        if (sLifecycleRegistered) {
            return;
        }
        sLifecycleRegistered = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallback() {
            @Override
            public void onActivityDestroyed(Activity a) {
                Iterator<ProgressDialog> it = sDialogs.values().iterator();
                while (it.hasNext()) {
                    if (it.next().getOwnerActivity() == a) {
                        it.remove();
                    }
                }
            }
        });
    }

    public static void show(Activity activity, int resId) {
        if (activity != null) {
            show(activity, activity, activity.getString(resId));
        }
    }

    public static void show(Activity activity, String message) {
        show(activity, activity, message);
    }

    public static void show(Fragment fragment, int resId) {
        if (fragment != null && fragment.getActivity() != null) {
            show(fragment, fragment.getActivity(), fragment.getString(resId));
        }
    }

    public static void show(Fragment fragment, String message) {
        // The fragment's activity is passed on unchecked; the private show returns when it is
        // null.
        if (fragment != null) {
            show(fragment, fragment.getActivity(), message);
        }
    }

    private static void show(Object host, Activity activity, String message) {
        // Nothing is shown for a finishing activity.
        if (host == null || activity == null || activity.isFinishing()) {
            return;
        }
        registerLifecycle(activity);
        ProgressDialog dialog = sDialogs.get(host);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            sDialogs.put(host, dialog);
        }
        dialog.setMessage(message);
        // Showing again while the dialog is already shown only updates its text.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static boolean isShowing(Object host) {
        ProgressDialog dialog = sDialogs.get(host);
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss(Object host) {
        // The entry is removed even when the dialog is not showing.
        ProgressDialog dialog = sDialogs.remove(host);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window was already gone with its activity
            }
        }
    }
}
