package com.qq.reader.view;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The read page's first-time guide to chapter comments: a short message in the middle of the page
 * that closes by itself after two seconds and takes no touch away from the page.
 */
public class ToastView extends BaseDialog {

    private static final long DURATION = 2000L;

    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = this::dismiss;

    public ToastView(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        textView = new TextView(activity);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        int pad = (int) (14 * density);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(6 * density);
        textView.setBackground(background);
        textView.setText(com.xx.reader.R.string.chapter_comment_guide);
        initDialog(activity, textView, 0, 0, true, false, false);
        if (getWindow() != null) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void show() {
        super.show();
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, DURATION);
    }

    @Override
    public void cancel() {
        handler.removeCallbacks(hideRunnable);
        super.cancel();
    }
}
