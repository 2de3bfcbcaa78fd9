/*
 * A popup window that can also lay a translucent black overlay across the window that owns a given
 * token, and removes that overlay when the popup is dismissed. showOverlay adds contentView, which
 * is a new HookView unless setOverlayView supplied one, to the window manager. dismiss removes it
 * immediately before the normal popup dismissal.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.qq.reader.statistics.hook.view.HookPopupWindow;
import com.qq.reader.statistics.hook.view.HookView;

public class BookListPopupWindow extends HookPopupWindow {

    private Context context;
    private WindowManager windowManager;
    private View contentView;

    public BookListPopupWindow(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void removeOverlay() {
        // contentView is cleared so that a later showOverlay creates a new view. A second call
        // with nothing shown does nothing.
        if (contentView != null) {
            windowManager.removeViewImmediate(contentView);
            contentView = null;
        }
    }

    public void showOverlay(IBinder token) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;

        // A panel type is tied to the given token, so the caller must pass the token of a window
        // that is already attached.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = token;
        params.windowAnimations = android.R.style.Animation_Toast;

        // A view supplied through setOverlayView is kept, but its background is still replaced by
        // the overlay color below.
        if (contentView == null) {
            contentView = new HookView(context);
        }
        // 半透明黑色遮罩
        contentView.setBackgroundColor(0x7f000000);
        windowManager.addView(contentView, params);
    }

    public void setOverlayView(View view) {
        contentView = view;
    }

    @Override
    public void dismiss() {
        removeOverlay();
        super.dismiss();
    }
}
