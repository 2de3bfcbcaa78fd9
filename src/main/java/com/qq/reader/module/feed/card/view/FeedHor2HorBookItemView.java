/*
 * Renders one book cell in a horizontal feed row: cover, tag, title, author and a rank marker
 * derived from the model's column index. The constructor inflates the layout into this view, sets
 * a drawable background and turns off child clipping. setViewData fills the cached children from a
 * Hor2HorBookModel and then reports the view with its model to EventTrackAgent.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.Hor2HorBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class FeedHor2HorBookItemView extends HookConstraintLayout implements IComponentView {
    private final int[] rankBackgrounds = new int[0];

    public FeedHor2HorBookItemView(Context context) {
        this(context, null);
    }

    public FeedHor2HorBookItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedHor2HorBookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_feed_hor_2_hor_book_item, this, true);
        // Clipping is turned off so child views can draw past this view's bounds.
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.concept_card_bg_selector));
        setClipChildren(false);
    }

    public void setViewData(Hor2HorBookModel data) {
        ImageView bookCover = (ImageView) ViewHolder.findCachedView(this, R.id.iv_book_cover);
        TextView bookTag = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_tag);
        TextView bookName = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_name);
        TextView bookAuthor = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_author);
        ImageView rankIndexIv = (ImageView) ViewHolder.findCachedView(this, R.id.iv_rank_index);
        TextView rankIndexTv = (TextView) ViewHolder.findCachedView(this, R.id.tv_rank_index);
        // The cover URL is read from data.text, the tag from data.position, the title from
        // subtitle and the author from subtitle3.
        YWImageLoader.displayImageWithConfig(bookCover, data.text, YWImageOptionUtil.getInstance().defaultConfig());
        Utility.BookTagUtils.setBookTag(bookTag, data.position);
        bookName.setText(data.subtitle);
        bookAuthor.setText(data.subtitle3);
        // A drawable badge is used only when rankBackgrounds has an entry for colIndex; otherwise
        // the rank shows as one-based text, so colIndex 0 gives "1" and 9 gives "10".
        if (data.colIndex < rankBackgrounds.length) {
            rankIndexTv.setVisibility(GONE);
            rankIndexIv.setVisibility(VISIBLE);
            rankIndexIv.setImageResource(rankBackgrounds[data.colIndex]);
        } else {
            rankIndexTv.setVisibility(VISIBLE);
            rankIndexIv.setVisibility(GONE);
            rankIndexTv.setText(String.valueOf(data.colIndex + 1));
        }
        EventTrackAgent.trackViewData(this,data);
    }

    @Override
    public void setViewData(IComponentData data) {
        // Any model other than Hor2HorBookModel makes this cast throw ClassCastException.
        setViewData((Hor2HorBookModel) data);
    }

}
