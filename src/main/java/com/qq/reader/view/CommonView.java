package com.qq.reader.view;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The read page's bottom gift bar: the gift slot's text over the page, with a close button. A
 * press on the text sends {@code what} (the slot's message) with the book id to the page's
 * handler, which takes the user to the gift.
 */
public class CommonView extends BaseDialog {

    public CommonView(Activity activity, final int what, String action, final long bookId, final Handler handler) {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(0xF2FFF4E5);
        int pad = (int) (12 * density);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(activity);
        text.setText(action);
        text.setTextColor(0xFFE0763A);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setOnClickListener(v -> {
            if (handler != null) {
                handler.obtainMessage(what, bookId).sendToTarget();
            }
            dismiss();
        });
        root.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        close.setPadding(pad, 0, 0, 0);
        close.setOnClickListener(v -> dismiss());
        root.addView(close);
        initDialog(activity, root, 0, 1, false, false, false);
    }
}
