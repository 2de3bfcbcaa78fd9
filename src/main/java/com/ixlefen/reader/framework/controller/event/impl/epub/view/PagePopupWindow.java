package com.ixlefen.reader.framework.controller.event.impl.epub.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlefen.reader.framework.manager.DrawStateManager;

/**
 * Popup over an EPUB page that shows a footnote (annotation) text next to the tapped element. It
 * is placed below the element's rect, or above it when the space below within the parent view is
 * too small. A tap on the text reports "hide", so the owner dismisses it.
 */
public class PagePopupWindow extends PopupWindow {

    private static final int MARGIN = 16;

    private final TextView textView;
    private final Rect baseRect = new Rect();
    private int parentWidth;
    private int parentHeight;

    public PagePopupWindow(Activity activity, DrawStateManager drawStateManager) {
        super(activity);
        textView = new TextView(activity);
        textView.setPadding(MARGIN * 2, MARGIN, MARGIN * 2, MARGIN);
        textView.setTextColor(drawStateManager.getTextPaint().getColor());
        textView.setBackgroundColor(drawStateManager.getThemeColor());
        setContentView(textView);
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(false);
    }

    /**
     * Size of the view the popup is shown over.
     */
    public void setParentViewDate(int width, int height) {
        this.parentWidth = width;
        this.parentHeight = height;
    }

    /**
     * Rect of the tapped element, in the parent view's coordinates.
     */
    public void setBaseRect(int left, int top, int right, int bottom) {
        baseRect.set(left, top, right, bottom);
    }

    public void setShowStr(String str) {
        textView.setText(str);
    }

    public void show(View parent, final PagePopupWindowOnClickListener listener) {
        textView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLinkClick("hide");
            }
        });
        int width = parentWidth > 0 ? parentWidth - MARGIN * 2 : ViewGroup.LayoutParams.WRAP_CONTENT;
        setWidth(width);
        textView.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = textView.getMeasuredHeight();
        int y = baseRect.bottom + MARGIN;
        if (parentHeight > 0 && y + popupHeight > parentHeight) {
            y = Math.max(0, baseRect.top - MARGIN - popupHeight);
        }
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        showAtLocation(parent, Gravity.TOP | Gravity.START, location[0] + MARGIN, location[1] + y);
    }
}
