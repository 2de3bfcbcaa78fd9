/*
 * Title-and-intro header that inflates two text views and lets callers set their text, title size,
 * typeface and boldness, and the intro's maximum length.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

public class FeedTitleView extends HookLinearLayout {

    private final int titleMaxLength = 24;
    private final int introMaxLengthDefault = 12;

    private TextView titleView;
    private TextView introView;

    private int introMaxLength;
    private boolean titleBold = false;

    public FeedTitleView(Context context) {
        super(context);
        initView();
    }

    public FeedTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeedTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        LinearLayout.inflate(getContext(), R.layout.feed_title_view_layout, this);
        titleView = findViewById(R.id.tv_title);
        introView = findViewById(R.id.tv_intro);
    }

    /**
     * Replaces every filter on the intro with one LengthFilter, so text set afterwards is cut to
     * length characters; without an intro view nothing changes and introMaxLength keeps its old
     * value.
     */
    public void setIntroMaxLength(int length) {
        if (introView == null) return;
        introView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        introMaxLength = length;
    }

    /**
     * A null argument leaves that view's current text, so either line can be updated alone.
     */
    public void setTitle(CharSequence title, CharSequence intro) {
        if (title != null && titleView != null) {
            titleView.setText(title);
        }
        if (intro != null && introView != null) {
            introView.setText(intro);
        }
    }

    /**
     * Turns on fake bold for the title at most once; nothing here clears the flag, so bold cannot
     * be undone through this class.
     */
    public void setTitleBold(){
        if (titleBold) return;
        titleView.getPaint().setFakeBoldText(true);
        titleBold = true;
    }

    /**
     * The value is read in scaled pixels, the unit this TextView overload uses.
     */
    public void setTitleTextSize(float sp){
        if (titleView != null) {
            titleView.setTextSize(sp);
        }
    }

    public void setTitleTextTypeface(@Nullable Typeface typeface){
        if (titleView != null && typeface != null) {
            titleView.setTypeface(typeface);
        }
    }
}
