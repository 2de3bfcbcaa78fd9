/*
 * Adds a dimming mask to a popup window, placed as a separate full-screen window. show adds
 * maskView to the WindowManager with the caller's window token and full-screen translucent layout
 * params. dismiss removes that mask before closing the popup. The enabled flag turns the mask off:
 * show then does nothing, and dismiss skips removal when no mask is attached.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.qq.reader.statistics.hook.view.HookPopupWindow;
import com.qq.reader.statistics.hook.view.HookView;

public class MaskPopupWindow extends HookPopupWindow {
    private Context context;
    private WindowManager windowManager;
    private int animationStyle;
    private View maskView;
    private boolean enabled = true;

    public MaskPopupWindow(Context context) {
        super(context);
        this.context = context;
        // Kept so the mask can be added and removed as its own window, apart from the popup.
        windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void removeMaskView() {
        // When the mask is disabled and not attached, there is nothing to remove.
        if (!enabled && (maskView == null || maskView.getParent() == null)) {
            return;
        }

        if (maskView != null) {
            // removeViewImmediate takes the view out at once. Clearing maskView means the next
            // show builds a new default mask, even if setMaskView was used before.
            windowManager.removeViewImmediate(maskView);
            maskView = null;
        }
    }

    /**
     * @param windowToken the token identifying the window
     */
    public void show(IBinder windowToken) {
        if (!enabled) {
            return;
        }
        WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.format = PixelFormat.TRANSLUCENT;
        windowLayoutParams.type = 1000;
        // The caller's token attaches the mask window to that window.
        windowLayoutParams.token = windowToken;
        // An animationStyle of 0 falls back to the system toast animation.
        if (animationStyle == 0) {
            windowLayoutParams.windowAnimations = android.R.style.Animation_Toast;
        } else {
            windowLayoutParams.windowAnimations = animationStyle;
        }
        // Created on first need; a view given to setMaskView is used instead.
        if (maskView == null) {
            maskView = new HookView(context);
            maskView.setBackgroundColor(0x7f000000);
        }
        // Each show should be matched by a dismiss, since the same maskView instance is added each
        // time.
        windowManager.addView(maskView, windowLayoutParams);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMaskView(View contentView) {
        this.maskView = contentView;
    }

    @Override
    public void dismiss() {
        removeMaskView();
        // The mask is removed first so it does not stay on screen after the popup closes.
        super.dismiss();
    }
}
