/*
 * Inflates the rank row layout into this vertical layout once and keeps its two text views, so
 * setItemData can refill them on each bind without looking them up again.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.item.RankListItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

/**
 * One row of a rank card (RankCard): the rank's title and, when it has one, its intro.
 */
public class RankItemLayout extends HookLinearLayout {
    private final TextView titleView;
    private final TextView introView;

    public RankItemLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Passing true attaches the inflated views to this layout, so the findViewById calls below
        // find them.
        LayoutInflater.from(context).inflate(R.layout.localstore_rank_item_layout, this, true);
        titleView = findViewById(R.id.rank_item_title);
        introView = findViewById(R.id.rank_item_intro);
    }

    public void setItemData(RankListItem item) {
        titleView.setText(item.getTitle());
        introView.setText(item.getIntro());
        // GONE rather than INVISIBLE frees the intro's space, so a rank with a null or empty intro
        // shows only its title.
        introView.setVisibility(TextUtils.isEmpty(item.getIntro()) ? View.GONE : View.VISIBLE);
    }
}
