/*
 * One ranked row of a hot-search word list, built from its own inflated layout. Each call to
 * setViewData rebinds the row: the keyword, a 1-based rank number whose color depends on its
 * position, a bold name for the top three positions, and whether the hot icon shows.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;

public class SearchCardSimpleItemView extends HookConstraintLayout {
    /**
     * These are text colors for rank positions 0, 1 and 2. The last entry is shared by every
     * position from 3 upward.
     */
    private final int[] rankColors = new int[]{R.color.common_color_red500, R.color.common_color_orange400, R.color.common_color_yellow700, R.color.common_color_gray400};

    public SearchCardSimpleItemView(Context context) {
        this(context, null);
    }

    public SearchCardSimpleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchCardSimpleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(com.xx.reader.R.layout.layout_search_card_simple_item, this, true);

        // Turning off child clipping lets child views draw outside this layout's bounds.
        setClipChildren(false);
    }

    /**
     * Shows index + 1 in the rank view. For example, index 0 shows "1" in common_color_red500, and
     * index 5 shows "6" in common_color_gray400, because every index of 3 or more uses
     * rankColors[3].
     */
    private void setRankText(TextView infoView, int index) {
        if (infoView == null) {
            return;
        }
        infoView.setVisibility(VISIBLE);
        infoView.setText(String.valueOf(index + 1));
        infoView.setTypeface(Utility.getTypeface("100", true));

        if (index < 3) {
            infoView.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), rankColors[index]));

        } else {
            infoView.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), rankColors[3]));
        }
    }

    /**
     * Only positions 0 to 2 get bold names. A larger index leaves the name view as it is.
     */
    private void applyRankBold(TextView nameView, int index) {
        if (nameView == null) {
            return;
        }

        if (index < 3) {
            setBold(nameView);
        }
    }

    /**
     * Fake bold is applied on the view's Paint, so the weight changes without swapping the
     * typeface.
     */
    private void setBold(TextView textView) {
        Paint paint = textView.getPaint();
        if (paint != null) {
            paint.setFakeBoldText(true);
        }
    }

    /**
     * pos is the zero-based position in the shown list. It drives both the rank text and the
     * bolding. Child views are found through ViewHolder.findCachedView rather than stored fields.
     */
    public void setViewData(SearchHotWords hotword, int pos) {
        final TextView infoView = (TextView) ViewHolder.findCachedView(this, com.xx.reader.R.id.iv_rank_index);
        final TextView nameView = (TextView) ViewHolder.findCachedView(this, com.xx.reader.R.id.tv_book_name);
        ImageView hotIcon = (ImageView) ViewHolder.findCachedView(this, com.xx.reader.R.id.iv_hot_icon);

        nameView.setText(hotword.getKeyWord());
        setRankText(infoView, pos);

        applyRankBold(nameView, pos);

        // The icon is set to VISIBLE or GONE on every bind, so a reused row does not keep the
        // previous word's icon state.
        if (hotword.isHot()) {
            hotIcon.setVisibility(VISIBLE);
        } else {
            hotIcon.setVisibility(GONE);
        }
    }
}
