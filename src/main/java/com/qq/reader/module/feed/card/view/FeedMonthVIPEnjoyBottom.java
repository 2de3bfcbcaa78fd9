/*
 * Wraps a single button at the bottom of a feed card and redirects the container's enabling,
 * click, text and color calls to that button. The constructor inflates the layout, sets vertical
 * orientation and then resolves the button, so every public method assumes the button exists.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

public class FeedMonthVIPEnjoyBottom extends HookLinearLayout {
    private Button mConceptButton;

    public FeedMonthVIPEnjoyBottom(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
        initViews();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.feed_month_enjoy_bottom, this, true);

        setOrientation(VERTICAL);
    }

    private void initViews() {
        this.mConceptButton = ((Button)findViewById(R.id.concept_more_button));
    }

    public Button getmButton() { return mConceptButton; }

    /**
     * A MATCH_PARENT width lets Gravity.CENTER center the label across the whole container instead
     * of inside a wrap-content button.
     */
    public void setCenter(){
        ViewGroup.LayoutParams lp = mConceptButton.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mConceptButton.setLayoutParams(lp);
        mConceptButton.setGravity(Gravity.CENTER);
    }
    /**
     * Overridden so that enabling goes to the button; this call never changes the container's own
     * enabled state.
     */
    @Override
    public void setEnabled(boolean isEnabled) { mConceptButton.setEnabled(isEnabled); }
    /**
     * The listener goes to the button, not the container, and each call also binds a new
     * DefaultItemStat to the button for statistics.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mConceptButton.setOnClickListener(l);
        StatisticsBinder.bindStatistical(mConceptButton, new DefaultItemStat());
    }
    public void setText(CharSequence text) { mConceptButton.setText(text); }
    /**
     * Takes a color resource id, not a color value, and resolves it through the view's context.
     */
    public void setTextColor(@ColorRes int resId) { mConceptButton.setTextColor(ContextCompat.getColor(getContext(),resId)); }
}
