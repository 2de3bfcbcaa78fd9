package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The read page's first-use guide: a layer over the page that takes the user's drags and reports
 * them, so the page can move the guide's picture along, until the drag ends.
 */
public class HelpScrollLayout extends FrameLayout {

    public interface OnHelpScrollListener {
        /** A drag moved by the given distances since the last call (as GestureDetector gives them). */
        void onScroll(View view, float distanceX, float distanceY);

        void onScrollEnd();
    }

    private OnHelpScrollListener listener;
    private GestureDetector detector;

    public HelpScrollLayout(Context context) {
        this(context, null);
    }

    public HelpScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (listener != null) {
                    listener.onScroll(HelpScrollLayout.this, distanceX, distanceY);
                }
                return true;
            }
        });
        setClickable(true);
    }

    public void setOnHelpScrollListener(OnHelpScrollListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detector == null) {
            return super.onTouchEvent(event);
        }
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onScrollEnd();
        }
        return handled || super.onTouchEvent(event);
    }

    /** Drops the listener and the gesture detector once the guide is closed. */
    public void release() {
        listener = null;
        detector = null;
    }
}
