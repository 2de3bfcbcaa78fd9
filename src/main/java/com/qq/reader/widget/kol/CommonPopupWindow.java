/*
 * Wraps a PopupWindow whose settings PopupWindowBuilder collects and createPopupWindow applies
 * once, when build() runs. The builder writes straight into the private fields of the instance it
 * owns. build must run before showAtLocation or dismiss, which do nothing while no PopupWindow
 * exists.
 */
package com.qq.reader.widget.kol;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qq.reader.statistics.hook.view.HookPopupWindow;

/**
 * 自定义PopupWindow
 * 使用Builder模式来初始化相关参数
 */

public class CommonPopupWindow {
    private Context context;
    private PopupWindow popupWindow;
    /**
     * The value -1 here and in animationStyle, inputMethodMode and softInputMode means unset, and
     * createPopupWindow skips the matching setter for it.
     */
    private int layoutId = -1;// 设置布局layoutId
    private View contentView;// 设置contentView
    private int popupWidth;
    private int popupHeight;
    private int animationStyle = -1;// 设置PopupWindow进出动画
    private boolean clippingEnabled = true;// 设置PopupWindow是否范围限定在屏幕里面
    private boolean ignoreCheekPress = false;
    private int inputMethodMode = -1;
    private int softInputMode = -1;
    private boolean focusable = true;
    private boolean touchable = true;
    private boolean outsideTouchable = true;
    private PopupWindow.OnDismissListener dismissListener;
    private View.OnTouchListener touchListener;

    /**
     * 创建并配置PopupWindow
     */
    private PopupWindow createPopupWindow() {
        // A supplied contentView takes priority over layoutId. Inflating with a null root drops
        // the layout root's own layout params.
        if (contentView == null)
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
        // A zero in either dimension makes both wrap content. Otherwise the values pass through as
        // given, so WRAP_CONTENT (-2) or MATCH_PARENT (-1) also go in here.
        if (popupWidth == 0 || popupHeight == 0)
            popupWindow = new HookPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            popupWindow = new HookPopupWindow(contentView, popupWidth, popupHeight);

        if (animationStyle != -1)
            popupWindow.setAnimationStyle(animationStyle);
        popupWindow.setClippingEnabled(clippingEnabled);
        if (ignoreCheekPress) {
            popupWindow.setIgnoreCheekPress();
        }
        if (inputMethodMode != -1) {
            popupWindow.setInputMethodMode(inputMethodMode);
        }
        if (softInputMode != -1) {
            popupWindow.setSoftInputMode(softInputMode);
        }
        if (null != dismissListener)
            popupWindow.setOnDismissListener(dismissListener);
        if (null != touchListener)
            popupWindow.setTouchInterceptor(touchListener);
        popupWindow.setTouchable(touchable);
        popupWindow.setFocusable(focusable);
        // Fully transparent colour, so only the content view's own drawing is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        popupWindow.setOutsideTouchable(outsideTouchable);

        // 未指定尺寸时，测量内容得到实际宽高
        if (popupWidth == 0 || popupHeight == 0) {
            // The measured sizes are stored back into the fields only; the window keeps the
            // wrap-content size it was created with.
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWidth = popupWindow.getContentView().getMeasuredWidth();
            popupHeight = popupWindow.getContentView().getMeasuredHeight();
        }
        // update pushes the flags set above to the window if it is already showing.
        popupWindow.update();
        return popupWindow;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public CommonPopupWindow showAtLocation(View parentView, int gravity, int x, int y) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(parentView, gravity, x, y);
        }
        return this;
    }

    public static class PopupWindowBuilder {
        private CommonPopupWindow window;

        public PopupWindowBuilder(Context context) {
            window = new CommonPopupWindow(context);
        }

        public CommonPopupWindow build() {
            window.createPopupWindow();
            return window;
        }

        /**
         * 设置contentView
         */
        public PopupWindowBuilder setContentView(View contentView) {
            window.contentView = contentView;
            // Clearing layoutId records that the view, not a layout resource, supplies the
            // content.
            window.layoutId = -1;
            return this;
        }

        public PopupWindowBuilder setSize(int width, int height) {
            window.popupWidth = width;
            window.popupHeight = height;
            return this;
        }

    }

    private CommonPopupWindow(Context context) {
        this.context = context;
    }
}
