/*
 * Wraps a single button from concept_card_more_layout in a vertical container. Enabled state,
 * click listener, text and text color are all forwarded to that button rather than applied to the
 * container.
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

import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

public class CardMoreView extends HookLinearLayout {

    private Button button;

    public CardMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.concept_card_more_layout, this, true);
        setOrientation(HookLinearLayout.VERTICAL);
        findViews();
    }

    private void findViews() {
        button = (Button) findViewById(R.id.concept_more_button);
    }


    public Button getmButton() {
        return button;
    }

    /**
     * 设置文本居中
     */
    public void setCenter() {
        // Stretches the button to the container's width and centers its content. It relies on the
        // button already having layout params, which it gets when the layout is inflated into this
        // view.
        ViewGroup.LayoutParams params = button.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
    }

    @Override
    public void setEnabled(boolean b) {
        button.setEnabled(b);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        button.setOnClickListener(l);
    }

    public void setText(CharSequence text) {
        button.setText(text);
    }

    public void setTextColor(@ColorRes int colorId) {
        // colorId is a color resource id, resolved to a color value through ContextCompat with
        // this view's context.
        button.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }
}
