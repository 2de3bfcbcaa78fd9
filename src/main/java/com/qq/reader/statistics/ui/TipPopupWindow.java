/*
 * A popup whose only content is a TextView with 10dp padding, at most 260dp wide and sized to its
 * text, on a solid tip-coloured background. The constructor builds the whole bubble, a sets its
 * text, and PopupWindow's own methods show it.
 */
package com.qq.reader.statistics.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qq.reader.statistics.selector.R;
import com.qq.reader.statistics.utils.UIUtil;

/** The small explanation bubble shown under a tip icon of the selector's form; a touch outside closes it. */
public class TipPopupWindow extends PopupWindow {

    private final TextView textView;

    public TipPopupWindow(Context context) {
        super(context);
        textView = new TextView(context);
        int padding = UIUtil.dip2px(context, 10);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(ContextCompat.getColor(context, R.color.spd_selector_text_color_normal));
        textView.setMaxWidth(UIUtil.dip2px(context, 260));
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable is set together with outside-touchable; without a background,
        // older Android versions do not dismiss the popup on an outside touch.
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.spd_selector_tip_bg)));
        setOutsideTouchable(true);
        // Focusable lets the popup take the back key and outside touches, so it closes on them.
        setFocusable(true);
    }

    /** Sets the text the bubble shows. */
    public void a(String text) {
        textView.setText(text);
    }
}
