/*
 * Keeps a floating FloatLayout overlay in a window, using static fields shared by every method.
 * show must run first: it removes any earlier overlay, builds the layout and its window
 * parameters, and adds it. updateEvent, reattach and the removal methods then act on those stored
 * fields. The shown flag records whether the view is believed to be added, and dismiss,
 * removeViewDelayed and reattach check it before touching the window manager.
 */
package com.xx.reader.monitor.ubt;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.qq.reader.common.monitor.debug.EventModel;
import com.qq.reader.view.ReaderToast;

public class FloatWindowManager {

    private static WindowManager.LayoutParams     layoutParams;
    private static WindowManager    windowManager;
    private static FloatLayout floatLayout;
    private static boolean shown;

    public static void updateEvent(EventModel eventModel) {
        // This needs an earlier show, because floatLayout is null until then.
        floatLayout.addEvent(eventModel);
    }

    public static void show(Context context) {
        // Removes an overlay left by a previous show before a new layout is added.
        dismiss();
        layoutParams = new WindowManager.LayoutParams();
        WindowManager windowManager = getWindowManager(context);

        floatLayout = new FloatLayout(context);

        // Android O and later use TYPE_APPLICATION_OVERLAY, N and N_MR1 use TYPE_PHONE, and
        // anything older uses TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            context.getPackageName();
            context.getPackageManager();
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.gravity = Gravity.START | Gravity.TOP;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The offset is set to the full display size, for example 1080 and 1920 on a 1080x1920
        // screen, measured from the top-left corner given by the gravity.
        layoutParams.x = width;
        layoutParams.y = height;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        floatLayout.setParams(layoutParams);
        try {
            windowManager.addView(floatLayout, layoutParams);
            shown = true;
        } catch (Exception e) {
            e.printStackTrace();
            ReaderToast.makeTextWithMessage(context,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        return windowManager;
    }

    public static void dismiss() {
        if (shown) windowManager.removeViewImmediate(floatLayout);
        shown = false;
    }

    public static void removeViewDelayed() {
        // Captured now so the delayed task can tell whether a later show has replaced the layout.
        final FloatLayout layout = floatLayout;
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                boolean mIsAttachedToWindow = true;
                // Below KitKat the view is assumed to be attached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mIsAttachedToWindow = floatLayout.isAttachedToWindow();
                }

                // The view is removed only if the same layout is still current, shown and
                // attached; a newer overlay from a later show is left alone.
                if (shown && layout == floatLayout && mIsAttachedToWindow && windowManager != null){
                    windowManager.removeView(floatLayout);
                    shown = false;
                }
            }
        }, 500);
    }


    public static void reattach() {
        // Re-adds the layout with the parameters from the last show, so show must have run first.
        if (!shown) windowManager.addView(floatLayout, layoutParams);
        shown = true;
    }
}
