/*
 * Relative layout showing one recommended book: cover, name, tag and rank tag. setViewData takes a
 * GuessLikeBookModel, builds the cover URL from the model's origin parsed as a long, uses the
 * subtitle as the name, maps the tag type to a tag code, passes the model's JSON to the rank tag
 * helper, and then reports the model to the event tracker. The cover and name setters skip a
 * missing view, while the tag and rank tag are handed to Utility helpers. All views come from the
 * layout inflated in the three-argument constructor.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookstore.qnative.card.model.GuessLikeBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.qq.reader.view.QRImageView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import org.json.JSONObject;

public class FeedRecommendGuessLikeBookItemView extends HookRelativeLayout implements IComponentView {
    private Context context;
    private QRImageView coverView;
    private TextView nameView;
    private TextView rankTagView;
    private TextView tagView;

    public FeedRecommendGuessLikeBookItemView(Context context) {
        this(context, null);
    }

    private void findViews() {
        this.coverView = (QRImageView) findViewById(R.id.iv_book_cover);
        this.nameView = (TextView) findViewById(R.id.tv_book_name);
        this.tagView = (TextView) findViewById(R.id.tv_book_tag);
        this.rankTagView = (TextView) findViewById(R.id.iv_book_rankTag);
    }

    private void setBookCover(String coverUrl) {
        QRImageView qRImageView = this.coverView;
        if (qRImageView != null) {
            // Loaded through YWImageLoader with the shared default options; a missing cover view
            // means the URL is dropped.
            YWImageLoader.loadImage(qRImageView, coverUrl, YWImageOptionUtil.getInstance().defaultConfig());
        }
    }

    private void setBookName(String name) {
        TextView textView = this.nameView;
        if (textView != null) {
            textView.setText(name);
        }
    }

    private void setBookRankTag(JSONObject json) {
        // Hands over the whole model JSON; reading the rank out of it is left to the helper.
        Utility.BookRankTagUtils.setRankTag(this.rankTagView, json);
    }

    /**
     * Maps tag type to the code for setBookTag: 1→10, 2→12, 3→14, any other nonzero value→0. Type
     * 0 also passes 0, so the tag view does not keep what it showed before.
     */
    private void setBookTag(int tagType) {
        if (tagType != 0) {
            int tagCode = 0;
            if (tagType == 1) {
                tagCode = 10;
            } else if (tagType != 2) {
                if (tagType == 3) {
                    tagCode = 14;
                }
            } else {
                tagCode = 12;
            }
            Utility.BookTagUtils.setBookTag(this.tagView, tagCode);
        } else {
            Utility.BookTagUtils.setBookTag(this.tagView, 0);
        }
    }

    @Override
    public void setViewData(IComponentData iComponentData) {
        // The cast is unchecked; any IComponentData that is not a GuessLikeBookModel throws
        // ClassCastException.
        setViewData((GuessLikeBookModel) iComponentData);
    }

    public FeedRecommendGuessLikeBookItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public void setViewData(GuessLikeBookModel guessLikeBookModel) {
        // A null model is still reported to the tracker before returning, just as the normal path
        // tracks last.
        if (guessLikeBookModel == null) {
            EventTrackAgent.trackViewData(this, guessLikeBookModel);
            return;
        }
        // The origin must be a decimal number: "12345" becomes 12345L, while a null or non-numeric
        // origin makes Long.valueOf throw NumberFormatException, which skips the name, tags and
        // tracking below.
        setBookCover(UniteCover.getCoverUrl(Long.valueOf(guessLikeBookModel.getOrigin())));
        setBookName(guessLikeBookModel.getSubtitle());
        setBookTag(guessLikeBookModel.getBookTagType());
        setBookRankTag(guessLikeBookModel.getJson());
        EventTrackAgent.trackViewData(this, guessLikeBookModel);
    }

    public FeedRecommendGuessLikeBookItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.feed_recommend_guess_like_book_item, this, true);
        // Turns off clipping to padding and to bounds so children may draw outside this view's
        // area.
        setClipToPadding(false);
        setClipChildren(false);
        findViews();
    }

    public interface IGuessLikeBookStat {
        void onBookStat(GuessLikeBookModel guessLikeBookModel);
    }
}
