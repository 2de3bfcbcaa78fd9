/*
 * A large book card. Each of the three constructors inflates item_windvane_big into this layout.
 * setViewData fills the cover, editor avatar, author, comment text, book name, book tag and rank
 * tag from a WindVaneBigViewModel, then reports the model to EventTrackAgent. Child views are not
 * kept in fields; they are looked up through ViewHolder.findCachedView on each bind.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.WindVaneBigViewModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.RoundImageView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class WindVaneBigView extends HookRelativeLayout implements IComponentView {
    private Context context;

    public WindVaneBigView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_windvane_big, this);
    }

    public WindVaneBigView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_windvane_big, this);
    }

    public WindVaneBigView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_windvane_big, this);
    }

    @Override
    public void setViewData(IComponentData model) {
        // A model of any other type throws ClassCastException here; a null passes the cast and
        // goes on to the typed overload.
        setViewData((WindVaneBigViewModel) model);
    }

    /**
     * Needs a non-null model, since every field is read without a check. The model's members map
     * to views as they stand: text is the cover image URL, getTitle() the avatar URL,
     * getSubtitle2() the author, getFooter() the comment text and getSubtitle() the book name.
     */
    public void setViewData(WindVaneBigViewModel windVaneBigViewModel) {
        QRImageView imageView = (QRImageView) ViewHolder.findCachedView(WindVaneBigView.this, R.id.iv_book_cover);
        RoundImageView avator = (RoundImageView) ViewHolder.findCachedView(this, R.id.avatar_editor_riv);
        TextView tagTv = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_tag);
        TextView authorV = (TextView) ViewHolder.findCachedView(this, R.id.tv_author);
        TextView star = (TextView) ViewHolder.findCachedView(this, R.id.comment_tv);
        TextView bookName = (TextView) ViewHolder.findCachedView(this, R.id.bookname_tv);
        TextView rankView = (TextView) ViewHolder.findCachedView(this, R.id.iv_book_rankTag);
        YWImageLoader.displayImage(imageView, windVaneBigViewModel.text);
        YWImageLoader.displayImage(avator, windVaneBigViewModel.getTitle());
        authorV.setText(windVaneBigViewModel.getSubtitle2());
        star.setText(windVaneBigViewModel.getFooter());
        bookName.setText(windVaneBigViewModel.getSubtitle());
        // position drives the book tag and json the rank tag; the Utility helpers decide what each
        // of those views shows.
        Utility.BookTagUtils.setBookTag(tagTv, windVaneBigViewModel.position);
        Utility.BookRankTagUtils.setRankTag(rankView, windVaneBigViewModel.json);

        EventTrackAgent.trackViewData(this, windVaneBigViewModel);
    }
}
