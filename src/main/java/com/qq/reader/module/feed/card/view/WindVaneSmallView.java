/*
 * A compact book row. The constructors inflate item_windvane_small, and setViewData writes the
 * book name, an optional score and a right-hand text from a WindVaneSmallViewModel, then reports
 * the model to EventTrackAgent.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.WindVaneSmallViewModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;

public class WindVaneSmallView extends HookRelativeLayout implements IComponentView {
    private Context context;

    public WindVaneSmallView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_windvane_small, this);
    }

    public WindVaneSmallView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_windvane_small, this);
    }

    public WindVaneSmallView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_windvane_small, this);
    }

    @Override
    public void setViewData(IComponentData model) {
        // A model of any other type throws ClassCastException here.
        setViewData((WindVaneSmallViewModel) model);
    }

    /**
     * Requires a non-null model, since its getters are called directly. The three text views are
     * looked up through ViewHolder.findCachedView on every bind.
     */
    public void setViewData(WindVaneSmallViewModel windVaneSmallViewModel) {
        TextView bookName = (TextView) ViewHolder.findCachedView(WindVaneSmallView.this, R.id.bookname_tv);
        TextView score = (TextView) ViewHolder.findCachedView(this, R.id.score_tv);
        TextView tv_right = (TextView) ViewHolder.findCachedView(this, R.id.text_right_tv);

        bookName.setText(windVaneSmallViewModel.getSubtitle());

        // The score is shown only when getTitle() is non-empty and is set back to GONE otherwise,
        // so a later bind with no title hides a score left by an earlier one.
        if (!(TextUtils.isEmpty(windVaneSmallViewModel.getTitle()))) {
            score.setText(windVaneSmallViewModel.getTitle());
            score.setVisibility(VISIBLE);
        } else {
            score.setVisibility(GONE);
        }

        // The right-hand text is set as given; this method never changes that view's visibility.
        tv_right.setText(windVaneSmallViewModel.getSubtitle3());

        EventTrackAgent.trackViewData(this, windVaneSmallViewModel);
    }
}
