package com.xx.pay.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard of an activity's window opens and closes, from the change of the window's visible
 * height: a loss of more than a quarter of the root's height counts as the keyboard showing.
 */
public class SoftHideKeyBoardUtil {

    public interface ISoftKeyInputListener {
        void onShow();

        void onDismiss();
    }

    public static void setListener(Activity activity, final ISoftKeyInputListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int height = root.getHeight();
                boolean nowShown = height > 0 && height - r.height() > height / 4;
                if (nowShown == shown) {
                    return;
                }
                shown = nowShown;
                if (nowShown) {
                    listener.onShow();
                } else {
                    listener.onDismiss();
                }
            }
        });
    }
}
