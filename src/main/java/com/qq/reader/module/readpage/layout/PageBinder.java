package com.qq.reader.module.readpage.layout;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Binds the reading page to a display cutout: the window is laid out into the short edges' cutout, the
 * cutout's height is kept for the page views (which leave it free) and the page is laid out again on the
 * reader's handler.
 */
public final class PageBinder {

    private static volatile int cutoutHeight;

    private PageBinder() {
    }

    /** The height of the display cutout the reading page was bound to, 0 without one. */
    public static int getCutoutHeight() {
        return cutoutHeight;
    }

    public static void bind(int cutHeight, Handler handler, Activity activity) {
        if (activity == null) {
            return;
        }
        cutoutHeight = Math.max(0, cutHeight);
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = cutoutHeight > 0
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            window.setAttributes(lp);
        }
        Runnable relayout = new Runnable() {
            @Override
            public void run() {
                View decor = window.getDecorView();
                if (decor != null) {
                    decor.requestLayout();
                }
            }
        };
        if (handler != null) {
            handler.post(relayout);
        } else {
            relayout.run();
        }
    }
}
