package com.qq.reader.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of rounded option buttons of which one is chosen (the read settings' line spacing); a
 * press chooses the button and reports its id.
 */
public class BubbleView extends LinearLayout {

    public interface OnButtonClickListener {
        void onButtonClick(int btnId);
    }

    private OnButtonClickListener listener;
    private int selectedId = -1;
    private int textColor = 0xFF333333;
    private int accentColor = 0xFF3399FF;

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setOnButtonClickListener(OnButtonClickListener l) {
        listener = l;
    }

    public void addButton(final int id, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTag(id);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int pad = dp(6);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(v -> {
            setSelectedId(id);
            if (listener != null) {
                listener.onButtonClick(id);
            }
        });
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        lp.leftMargin = lp.rightMargin = dp(4);
        addView(button, lp);
        bind(button);
    }

    public void setSelectedId(int id) {
        selectedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            bind(getChildAt(i));
        }
    }

    public void setColors(int textColor, int accentColor) {
        this.textColor = textColor;
        this.accentColor = accentColor;
        setSelectedId(selectedId);
    }

    private void bind(View child) {
        if (!(child instanceof TextView)) {
            return;
        }
        boolean selected = Integer.valueOf(selectedId).equals(child.getTag());
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(16));
        background.setStroke(dp(1), selected ? accentColor : (textColor & 0x33FFFFFF));
        child.setBackground(background);
        ((TextView) child).setTextColor(selected ? accentColor : textColor);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
