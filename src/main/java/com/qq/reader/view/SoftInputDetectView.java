package com.qq.reader.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A container that tells its listener when the soft keyboard opens or closes: on each layout it compares the
 * visible part of its window with the root view's height; a covered part of more than a quarter of the root is
 * taken for the keyboard, and its height is reported.
 */
public class SoftInputDetectView extends RelativeLayout {

    public interface OnImStateChangedListener {
        void onImStateChanged(boolean visible, int height);
    }

    private OnImStateChangedListener listener;
    private final Rect visibleFrame = new Rect();

    public SoftInputDetectView(Context context) {
        super(context);
    }

    public SoftInputDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftInputDetectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnImStateChangedListener(OnImStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (listener == null) {
            return;
        }
        getWindowVisibleDisplayFrame(visibleFrame);
        int rootHeight = getRootView().getHeight();
        int covered = rootHeight - visibleFrame.bottom;
        boolean visible = covered > rootHeight / 4;
        listener.onImStateChanged(visible, visible ? covered : 0);
    }
}
