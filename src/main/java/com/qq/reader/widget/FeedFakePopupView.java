package com.qq.reader.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xx.reader.R;

/**
 * A popup without a window: the content view is laid over the activity's content frame (full
 * width at the top with the layout params given) and removed again on dismiss. The feed's
 * recommend page shows its refresh result text in it.
 */
public class FeedFakePopupView {

    private static final long SHOW_DURATION = 2000;

    private final Activity activity;
    private final View contentView;
    private final FrameLayout.LayoutParams layoutParams;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public FeedFakePopupView(Activity activity, View contentView, FrameLayout.LayoutParams layoutParams) {
        this.activity = activity;
        this.contentView = contentView;
        this.layoutParams = layoutParams;
    }

    public void setText(String text) {
        TextView textView = contentView.findViewById(R.id.feed_fake_popup_text);
        if (textView != null && !TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!isShowing()) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            content.addView(contentView, layoutParams);
        }
        contentView.removeCallbacks(dismissRunnable);
        contentView.postDelayed(dismissRunnable, SHOW_DURATION);
    }

    public boolean isShowing() {
        return contentView.getParent() != null;
    }

    public void dismiss() {
        contentView.removeCallbacks(dismissRunnable);
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
    }
}
