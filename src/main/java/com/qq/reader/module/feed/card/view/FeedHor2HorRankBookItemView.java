/*
 * Renders one row of a ranking list: a rank badge, the book title and a read label from a
 * Hor2HorBookModel. The row's position is not read from the model; the caller must supply it
 * through setIndex before setViewData. bindRankView turns that position into the badge text and
 * background, and the bound data is then reported to EventTrackAgent.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.Hor2HorBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;

public class FeedHor2HorRankBookItemView extends HookConstraintLayout implements IComponentView {
    /**
     * Zero-based row position; setViewData reads it, so setIndex must come first, and the default
     * 0 shows rank 1.
     */
    private int index=0;

    public FeedHor2HorRankBookItemView(Context context) {
        this(context, null);
    }

    public FeedHor2HorRankBookItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedHor2HorRankBookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.xx_layout_item_ranklist, this, true);
        setClipChildren(false);
    }

    public void setViewData(Hor2HorBookModel data) {
        TextView ivRank = (TextView) ViewHolder.findCachedView(this, R.id.iv_rank);
        TextView tvName = (TextView) ViewHolder.findCachedView(this, R.id.tv_name);
        TextView tvRead = (TextView) ViewHolder.findCachedView(this, R.id.tv_read);

        bindRankView(ivRank, index);
        tvName.setText(data.subtitle);
        tvRead.setText(data.label);
        // The badge font is set on every bind.
        ivRank.setTypeface(Utility.getTypeface("100",true));
        EventTrackAgent.trackViewData(this,data);
    }

    /**
     * Converts the zero-based index to a one-based rank: index 0 gives "1" with the first-place
     * background, 1 and 2 get their own backgrounds, and index 3 gives "4" with the shared
     * background used for every lower rank.
     */
    private void bindRankView(TextView ivRank, int rankIndex) {
        if (ivRank == null) return;
        int rank = rankIndex + 1;
        ivRank.setText(String.valueOf(rank));
        ivRank.setVisibility(VISIBLE);
        switch (rank) {
            case 1:
                ivRank.setBackgroundResource(R.drawable.xx_ic_bookstore_rank_number_1);
                break;
            case 2:
                ivRank.setBackgroundResource(R.drawable.xx_ic_bookstore_rank_number_2);
                break;
            case 3:
                ivRank.setBackgroundResource(R.drawable.xx_ic_bookstore_rank_number_3);
                break;
            default:
                ivRank.setBackgroundResource(R.drawable.xx_ic_bookstore_rank_other);
        }
    }

    @Override
    public void setViewData(IComponentData data) {
        // Throws ClassCastException for any other IComponentData type.
        setViewData((Hor2HorBookModel) data);
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
