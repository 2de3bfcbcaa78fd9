/*
 * Static entry points that take a view, fragment, object or dialog event and hand it to the
 * StatisticsManager singleton, most in one line. Some do more. trackViewVisibilityChanged also
 * forces visibility onto direct children. bindStatistical binds page statistics before the tag.
 * trackDialogButtonClick finds the pressed button or list item of a framework, support or androidx
 * AlertDialog, and trackRadioGroupCheck reports only pressed choices. Clicks found by these paths
 * go through onClick to trackViewClick.
 */
package com.qq.reader.statistics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.annotation.RestrictTo;

import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.hook.IDispatchVisibility;
import com.tencent.qmethod.pandoraex.monitor.ReflectMonitor;

import java.lang.reflect.Method;

public class EventTrackAgent {

    /**
     * Visits only direct children, and only those implementing IDispatchVisibility; deeper
     * descendants are not reached from here.
     */
    private static void forceDispatchChildrenVisible(ViewGroup parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof IDispatchVisibility) {
                IDispatchVisibility dispatchVisibil = (IDispatchVisibility) child;
                dispatchVisibil.forceDispatchViewVisible();
            }
        }
    }

    /**
     * Only View objects are passed on, to StatisticsManager.unbindView; anything else is ignored.
     */
    public static void trackViewAttach(Object viewObject) {
        if (viewObject instanceof View) {
            View targetView = (View) viewObject;
            StatisticsManager.getInstance().unbindView(targetView);

        }
    }

    /**
     * Only View objects are passed on, to collectViewEvents; anything else is ignored.
     */
    public static void trackViewDetach(Object viewObject) {
        if (viewObject instanceof View) {
            View targetView = (View) viewObject;
            StatisticsManager.getInstance().collectViewEvents(targetView);
        }
    }

    /**
     * Passes the fragment object unchanged to registerTarget.
     */
    public static void trackFragmentDestroy(Object fragmentObj) {
        StatisticsManager.getInstance().registerTarget(fragmentObj);
    }

    /**
     * hidden is inverted, so the manager receives visible = !hidden; trackObjectVisible passes its
     * flag straight through.
     */
    public static void trackObjectVisibility(Object object, boolean hidden) {
        StatisticsManager.getInstance().dispatchVisibility(object, !hidden);
    }


    /**
     * Passes the fragment object to unregisterTarget.
     */
    public static void trackFragmentResume(Object fragmentObj) {
        StatisticsManager.getInstance().unregisterTarget(fragmentObj);
    }

    /**
     * Passes the fragment object to attachFragment.
     */
    public static void trackFragmentPause(Object fragmentObj) {
        StatisticsManager.getInstance().attachFragment(fragmentObj);
    }

    /**
     * Only the fragment reaches the manager, through detachTarget; the view and bundle are not
     * passed on.
     */
    public static void trackFragmentViewCreated(Object fragmentObj, View view, Bundle bundle) {
        StatisticsManager.getInstance().detachTarget(fragmentObj);
    }

    public static void trackAdapterItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        StatisticsManager.getInstance().onItemClick(adapterView, view, i, l);
    }

    public static void trackAdapterItemClickWith(Object trackable, AdapterView<?> adapterView, View view, int i, long l) {
        StatisticsManager.getInstance().onAdapterItemClick(trackable, adapterView, view, i, l);
    }

    /**
     * Same as trackAdapterItemClickWith, with the same arguments.
     */
    public static void trackAdapterItemClickDelegate(Object trackable, AdapterView<?> adapterView, View view, int i, long l) {
        trackAdapterItemClickWith(trackable, adapterView, view, i, l);
    }

    public static void trackViewData(View view, Object tag) {
        StatisticsManager.getInstance().bindStatisticalTag(view, tag);

    }

    /**
     * Any visibility but VISIBLE, both INVISIBLE and GONE, makes the view untrackable.
     */
    public static void trackViewVisibilityChanged(View view, boolean isViewGroup, int visibility) {
        StatisticsManager.getInstance().setViewTrackable(view, visibility == View.VISIBLE);
        // 需要时对 ViewGroup 的子 View 强制分发可见性
        if (isViewGroup && (view instanceof ViewGroup)) {
            forceDispatchChildrenVisible((ViewGroup) view);
        }
    }

    /**
     * 设置统计字段
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void bindStatistical(View targetView, Object stData) {
        // A null view or null data ends the call. stData must implement IStatistical, or the cast
        // below throws ClassCastException.
        if (targetView == null || stData == null) return;
        //设置统计数据
        StatisticsBinder.bindPageStatistical(targetView, (IStatistical) stData);
        StatisticsManager.getInstance().bindStatisticalTag(targetView, stData);
    }

    public static void trackObjectVisible(Object object, boolean visible) {
        StatisticsManager.getInstance().dispatchVisibility(object, visible);

    }

    public static void onClick(View view) {
        StatisticsManager.getInstance().trackViewClick(view);
    }

    /**
     * Turns a dialog button or list-item click into the view that was clicked and reports it
     * through onClick. Every exception, reflection failures included, is caught and dropped, so a
     * failure only skips the report.
     */
    public static void trackDialogButtonClick(DialogInterface dialog, int which) {
        try {
            Dialog alertDialog = null;
            if (dialog instanceof Dialog) {
                alertDialog = (Dialog) dialog;
            }
            if (alertDialog == null) {
                return;
            }
            // Each library class is loaded by name only if present; a missing one leaves its
            // variable null.
            Class<?> standardAlertDialogClass = null;
            Class<?> androidxAppCompactAlertDialogClass = null;
            try {
                standardAlertDialogClass = Class.forName("android.support.v7.app.AlertDialog");
            } catch (Exception ex) {

            }
            try {
                androidxAppCompactAlertDialogClass = Class.forName("androidx.appcompat.app.AlertDialog");
            } catch (Exception ex) {
            }
            // When neither class can be loaded the method returns here, unless the dialog is a
            // framework AlertDialog.
            if (standardAlertDialogClass == null && androidxAppCompactAlertDialogClass == null
                    && !(alertDialog instanceof AlertDialog)) {
                return;
            }
            // The support class comes first, with androidx as the fallback. It can stay null only
            // for a framework AlertDialog, and the next branch takes that case before the null is
            // used.
            if (standardAlertDialogClass == null) {
                standardAlertDialogClass = androidxAppCompactAlertDialogClass;
            }
            if (alertDialog instanceof AlertDialog) {
                AlertDialog dialog1 = (AlertDialog) alertDialog;
                // which is a button constant for a button click. For a list choice it is the item
                // position, which names no button, so getButton returns null and the list view is
                // searched instead.
                Button btn = dialog1.getButton(which);
                if (btn != null) {
                    onClick(btn);
                } else {
                    ListView listView = dialog1.getListView();
                    if (listView != null) {
                        View itemView = PathUtil.findItemView(which, listView);
                        if (itemView != null) {
                            onClick(itemView);
                        }
                    }
                }
            } else if (standardAlertDialogClass.isInstance(alertDialog)) {
                // The same lookup through reflection, as this class is known only by name. A
                // failed getButton call leaves button null and falls through to the list.
                Button button = null;
                try {
                    Method method = alertDialog.getClass().getMethod("getButton", int.class);
                    if (method != null) {
                        button = (Button) ReflectMonitor.invoke(method, alertDialog, which);
                    }
                } catch (Exception ex) {

                }

                if (button != null) {
                    onClick(button);
                } else {
                    // This lookup sits outside the inner try, so a failure reaches the outer catch
                    // and ends the method without a report.
                    Method method = alertDialog.getClass().getMethod("getListView");
                    ListView listView = (ListView) ReflectMonitor.invoke(method, alertDialog);
                    if (listView != null) {
                        View itemView = PathUtil.findItemView(which, listView);
                        if (itemView != null) {
                            onClick(itemView);
                        }
                    }
                }

            }
        } catch (Exception ex) {


        }
    }

    public static void trackRadioGroupCheck(RadioGroup radioGroup, int checkedId) {
        // checkedId may not resolve to a view, for example when the selection is cleared.
        View checkedView = radioGroup.findViewById(checkedId);
        // Reports only a pressed view, which skips checks made while no view is pressed, such as a
        // check set from code.
        if (checkedView == null || !checkedView.isPressed()) {
            return;
        }
        // The currently checked id is read again, and the view reported is the one found for it,
        // not the view found from checkedId.
        int currentCheckedViewId = radioGroup.getCheckedRadioButtonId();
        View targetChoiceView = radioGroup.findViewById(currentCheckedViewId);
        if (targetChoiceView != null) {
            onClick(targetChoiceView);
        }
    }

    /**
     * Same manager call as onClick.
     */
    public static void trackViewClickDirect(View view) {
        StatisticsManager.getInstance().trackViewClick(view);
    }
}
