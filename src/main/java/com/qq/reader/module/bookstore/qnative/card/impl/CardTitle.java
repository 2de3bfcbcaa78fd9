package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xx.reader.R;

/**
 * The title row of a card: its title, a subtitle beside it and a text on the right, each hidden
 * when empty. Subclasses give another layout (getLayoutId) with the same views.
 */
public class CardTitle extends LinearLayout {

    private int style;
    private TextView titleView;
    private TextView subTitleView;
    private TextView rightTextView;

    public CardTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        titleView = findViewById(R.id.card_title_text);
        subTitleView = findViewById(R.id.card_title_subtitle);
        rightTextView = findViewById(R.id.card_title_right_text);
    }

    public int getLayoutId() {
        return R.layout.localstore_card_cardtitle;
    }

    public void setCardTitle(int style, String title) {
        setCardTitle(style, title, null, null);
    }

    /** Shows the title with its subtitle and right text; style is the card's title style id. */
    public void setCardTitle(int style, String title, String subTitle, String rightText) {
        this.style = style;
        setText(titleView, title);
        setText(subTitleView, subTitle);
        setText(rightTextView, rightText);
    }

    public int getStyle() {
        return style;
    }

    private static void setText(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
