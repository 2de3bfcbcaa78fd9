/*
 * Shows two book covers side by side, in slots that are told their location (0 and 1) right after
 * the layout is inflated. Each slot is filled from its own data setter, and a null model hides
 * that slot. Clicks reach callers either through a raw listener for each slot or through one
 * OnBookClickListener that is given the slot index. initView runs from the constructor, so
 * subclasses can override it to inflate a different layout, as long as the layout has the same two
 * ids.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.card.model.BaseBookModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

public class HorTwoBookItemView extends HookLinearLayout {
    HorBookItemRightCoverView firstCoverView;
    HorBookItemRightCoverView secondCoverView;

    public HorTwoBookItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Called from the constructor. Both fields must be assigned before setLocation, and the layout
     * must contain section_1 and section_2 views of the cover type, or the lookups fail.
     */
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.qr_layout_2hor_book, this, true);
        firstCoverView = findViewById(R.id.section_1);
        secondCoverView = findViewById(R.id.section_2);
        firstCoverView.setLocation(0);
        secondCoverView.setLocation(1);
    }

    public void setFirstBookData(BaseBookModel firstBookData) {
        // INVISIBLE rather than GONE keeps the slot's space, so the other book does not shift.
        // With null input the slot stays hidden. A non-null model must be a SingleBookModel, or
        // the cast throws.
        firstCoverView.setVisibility(View.INVISIBLE);
        if (firstBookData != null) {
            firstCoverView.setVisibility(View.VISIBLE);
            firstCoverView.setViewData((SingleBookModel) firstBookData);
        }
    }

    public void setFirstClickListener(View.OnClickListener clickListener) {
        // A null listener is ignored, so any listener already on the slot stays attached.
        if (clickListener != null) {
            firstCoverView.setOnClickListener(clickListener);
        }
    }

    /**
     * Wraps one listener into two slot listeners: the first slot reports position 0 and the second
     * reports 1. The caller's callback runs before the click is sent to tracking. A null listener
     * changes nothing.
     */
    public void setOnBookClickListener(final OnBookClickListener listener) {
        if (listener != null) {
            setFirstClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBookClick(0, v);
                    EventTrackAgent.onClick(v);
                }
            });
            setSecondClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBookClick(1, v);
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    public void setSecondBookData(BaseBookModel secondBookData) {
        secondCoverView.setVisibility(View.INVISIBLE);
        if (secondBookData != null) {
            secondCoverView.setVisibility(View.VISIBLE);
            secondCoverView.setViewData((SingleBookModel) secondBookData);
        }
    }

    public void setSecondClickListener(View.OnClickListener clickListener) {
        if (clickListener != null) {
            secondCoverView.setOnClickListener(clickListener);
        }
    }

    /**
     * position is 0 for the first slot and 1 for the second, as set by setOnBookClickListener.
     */
    public interface OnBookClickListener {
        void onBookClick(int position, View view);
    }
}
