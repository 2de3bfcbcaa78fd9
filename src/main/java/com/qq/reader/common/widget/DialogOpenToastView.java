/*
 * A frame layout that inflates a tip layout into itself and lets callers set the tip text.
 */
package com.qq.reader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.xx.reader.R;

public class DialogOpenToastView extends HookFrameLayout {

    private View tipLayout;
    private TextView tipTextView;

    public DialogOpenToastView(@NonNull Context context) {
        this(context, null);
    }

    public DialogOpenToastView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogOpenToastView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true adds the layout as this view's child, which must happen
        // before initView looks up its children.
        LayoutInflater.from(context).inflate(R.layout.monthly_online_free_tip_layout, this, true);
        initView();
    }

    private void initView() {
        tipLayout = findViewById(R.id.ll_tip_monthly_online_free);
        tipTextView = (TextView) findViewById(R.id.tv_tip_monthly_online_free);
    }

    /**
     * Silently ignored when the inflated layout has no text view with that id.
     */
    public void setTips(CharSequence tips) {
        if (null != tipTextView) {
            tipTextView.setText(tips);
        }
    }

}
