/*
 * Renders a compact book cell with cover, title, author and a numbered rank whose colour marks the
 * top three positions. Colours come from com.xx.pay.R, while the layout and view ids are qualified
 * with com.xx.reader.R. As in the ranking row, the caller sets the zero-based position through
 * setIndex before setViewData, which binds the badge and coloured number from it and then reports
 * the view to EventTrackAgent.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.Hor2HorBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;

public class FeedHor2HorSmallBookItemView extends HookConstraintLayout implements IComponentView {
    private final int[] rankBackgrounds = new int[0];
    /**
     * Text colours by zero-based rank: entries 0 to 2 are for the top three, and the last entry is
     * shared by every later position.
     */
    private final int[] rankColors = new int[]{
            R.color.common_color_red500,
            R.color.common_color_orange400,
            R.color.common_color_yellow700,
            R.color.common_color_gray700
    };
    /**
     * Zero-based position supplied by setIndex, which has to be called before binding; the default
     * 0 renders as rank 1.
     */
    private int index = 0;

    public FeedHor2HorSmallBookItemView(Context context) {
        this(context, null);
    }

    public FeedHor2HorSmallBookItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedHor2HorSmallBookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(com.xx.reader.R.layout.layout_feed_hor_2_small_hor_book_item, this, true);
        setClipChildren(false);
    }

    public void setViewData(Hor2HorBookModel data) {
        ImageView bookCover = (ImageView) ViewHolder.findCachedView(this, com.xx.reader.R.id.iv_book_cover);
        TextView bookTag = (TextView) ViewHolder.findCachedView(this, com.xx.reader.R.id.iv_book_rankTag);
        TextView bookName = (TextView) ViewHolder.findCachedView(this, com.xx.reader.R.id.tv_book_name);
        TextView bookAuthor = (TextView) ViewHolder.findCachedView(this, com.xx.reader.R.id.tv_book_author);
        TextView rankIndexTv = (TextView) ViewHolder.findCachedView(this, com.xx.reader.R.id.iv_rank_index);
        YWImageLoader.displayImageWithConfig(bookCover, data.text, YWImageOptionUtil.getInstance().defaultConfig());
        // Both helpers take the position from index rather than from the model.
        bindRankBadge(bookTag, index);
        bindRankColor(rankIndexTv, index);
        bookName.setText(data.subtitle);
        bookAuthor.setText(data.subtitle3);
        // The author colour is set on each bind from the application context.
        bookAuthor.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.common_color_gray700));
        EventTrackAgent.trackViewData(this, data);
    }

    /**
     * Hides the tag view, then sets white-ish text colour from keep_gray0. For the top three it
     * clears the text and sets a background only if rankBackgrounds has an entry at that position.
     */
    private void bindRankBadge(TextView textView, int rankIndex) {
        if (textView == null) return;
        textView.setVisibility(GONE);
        textView.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.keep_gray0));
        if (rankIndex < 3) {
            textView.setText("");
            if (rankIndex < rankBackgrounds.length) {
                textView.setBackgroundResource(rankBackgrounds[rankIndex]);
            }
        } else {
            // A single-argument setTextSize is in sp, so later ranks get 12sp text such as "5" for
            // index 4.
            textView.setTextSize(12);
            textView.setText(String.valueOf(rankIndex + 1));
            if (rankBackgrounds.length > 3) {
                textView.setBackgroundResource(rankBackgrounds[3]);
            }
        }
    }

    /**
     * Always shows the one-based number; the colour is picked by position, so index 0 is red500, 2
     * is yellow700 and 7 shows "8" in gray700.
     */
    private void bindRankColor(TextView textView, int rankIndex) {
        if (textView == null) return;
        textView.setVisibility(VISIBLE);
        textView.setText(String.valueOf(rankIndex + 1));
        if (rankIndex < 3) {
            textView.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), rankColors[rankIndex]));
        } else {
            textView.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), rankColors[3]));
        }
    }

    @Override
    public void setViewData(IComponentData data) {
        // Any model other than Hor2HorBookModel makes this cast throw ClassCastException.
        setViewData((Hor2HorBookModel) data);
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
