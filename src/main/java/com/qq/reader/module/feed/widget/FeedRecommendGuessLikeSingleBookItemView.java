/*
 * Binds one guess-you-like book to a big-cover card. setViewData takes a GuessLikeBookModel and
 * fills the cover, corner tag, rank tag, name line, intro line and author, then chooses among
 * three bottom components using the type of the model's bottom component. Each private setter
 * finds its child through ViewHolder.findCachedView, and most of them hide the view when the text
 * is empty. The bound model and the bottom component that accepted the type are kept in fields so
 * callers can read them back. Every call ends by passing the model to EventTrackAgent, even when
 * it is null.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookcomponent.IBookComponent;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.GuessLikeBookModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.CustomTailIconTextView;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import org.json.JSONObject;

/**
 * 单本图书的视图
 */
public class FeedRecommendGuessLikeSingleBookItemView extends HookRelativeLayout implements IComponentView {

    /**
     * setViewData walks these ids in this order, so when more than one component accepts a style,
     * the last one that accepts becomes selectedBottomComponent.
     */
    private int[] bottomComponentIds = new int[]{R.id.bottom_common, R.id.bottom_two_right_text, R.id.bottom_button};
    private GuessLikeBookModel bookModel;

    /**
     * Only setViewData sets this; if no bottom component accepts the type, it keeps the value from
     * an earlier binding.
     */
    private IBookComponent selectedBottomComponent;

    public FeedRecommendGuessLikeSingleBookItemView(Context context) {
        this(context, null);
    }

    public FeedRecommendGuessLikeSingleBookItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedRecommendGuessLikeSingleBookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The card layout is inflated straight into this view (attach is true), so every child id
        // used below is looked up on this.
        LayoutInflater.from(context).inflate(R.layout.qr_layout_big_cover_book_view, this, true);
        // With clipping turned off, children may draw outside this view's bounds and its padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Only types 6 and 7 change anything; other values leave the views as they are, including
     * changes an earlier call made for another type.
     */
    private void applyLayoutStyle(int styleId) {
        //次级标题显示一行
        if (styleId == 6) {
            TextView titleView = ViewHolder.findCachedView(FeedRecommendGuessLikeSingleBookItemView.this, R.id.tv_book_intro);
            titleView.setSingleLine();
        } else if (styleId == 7) {
            //提问的行间距大点
            //调整提问的行数, 2行
            TextView conceptTitleView = ViewHolder.findCachedView(FeedRecommendGuessLikeSingleBookItemView.this, R.id.concept_title);
            // Keeps the extra spacing at 0 and multiplies the line height by 1.3.
            conceptTitleView.setLineSpacing(0, 1.3f);
            CustomTailIconTextView questionView = ViewHolder.findCachedView(FeedRecommendGuessLikeSingleBookItemView.this, R.id.custom_title);
            questionView.setMaxlines(2);
        }
    }


    /**
     * A null or empty title leaves the previous text in place. A rightDrawable of 0 means no end
     * icon, and setBookName always passes 0.
     */
    private void setConceptTitle(CharSequence title, int rightDrawable) {
        TextView conceptTitle = ViewHolder.findCachedView(FeedRecommendGuessLikeSingleBookItemView.this, R.id.concept_title);
        if (conceptTitle != null && !TextUtils.isEmpty(title)) {
            conceptTitle.setText(title);
            if (rightDrawable != 0) {
                Drawable drawable = getResources().getDrawable(rightDrawable);
                if (drawable != null) {
                    conceptTitle.setCompoundDrawables(null, null, drawable, null);
                }
            }
        }
    }

    /**
     * 设置书籍封面，默认逻辑
     *
     * @param coverUrl 图书封面地址
     */
    private void setBookCover(String coverUrl) {
        ImageView bookCover = ViewHolder.findCachedView(FeedRecommendGuessLikeSingleBookItemView.this, R.id.iv_book_cover);
        // An empty URL skips loading, so the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(coverUrl) && bookCover != null) {
            YWImageLoader.displayImageWithConfig(bookCover, coverUrl, YWImageOptionUtil.getInstance().defaultConfig());
        }
    }

    private void setBookCoverTag(int position) {
        TextView bookTagView = ViewHolder.findCachedView(FeedRecommendGuessLikeSingleBookItemView.this, R.id.tv_book_tag);
        if (bookTagView != null) {
            // Position 0 hides the tag; any other position is left to BookTagUtils to render.
            if (position == 0) {
                bookTagView.setVisibility(GONE);
            } else {
                Utility.BookTagUtils.showTag(bookTagView, position);
            }
        }
    }

    private void setBookIntro(String intro) {
        TextView titleView = ViewHolder.findCachedView(FeedRecommendGuessLikeSingleBookItemView.this, R.id.tv_book_intro);
        if (titleView == null) {
            return;
        }

        // An empty intro hides the view instead of showing blank text.
        if (!TextUtils.isEmpty(intro)) {
            titleView.setText(intro);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    private void setBookName(CharSequence name) {
        setConceptTitle(name, 0);
    }

    private void setBookNameRightText(String text) {
        // Assumes the layout holds tv_category, since the view is used directly.
        TextView rightTextView = ViewHolder.findCachedView(FeedRecommendGuessLikeSingleBookItemView.this, R.id.tv_category);

        if (!TextUtils.isEmpty(text)) {
            rightTextView.setText(text);
            rightTextView.setVisibility(VISIBLE);
        } else {
            rightTextView.setVisibility(GONE);
        }
    }

    private void setBookRankTag(JSONObject bookJson) {
        Utility.BookRankTagUtils.showRankTag(
                findViewById(R.id.iv_book_rankTag),
                bookJson
        );
    }

    public IBookComponent getSingleBookBottomComponent() {
        return selectedBottomComponent;
    }

    public SingleBookModel getSingleBookModel() {
        return bookModel;
    }

    @Override
    public void setViewData(IComponentData viewModel) {
        // The cast throws ClassCastException for any other IComponentData type.
        setViewData((GuessLikeBookModel) viewModel);
    }

    public void setViewData(GuessLikeBookModel bookModel) {
        this.bookModel = bookModel;
        if (bookModel != null) {
            // getOrigin must hold a decimal book id; otherwise Long.parseLong throws
            // NumberFormatException out of this method.
            setBookCover(UniteCover.Adapter.getCoverUrl(Long.parseLong(bookModel.getOrigin())));
            setBookCoverTag(bookModel.position);
            setBookRankTag(bookModel.getJson());
            // The subtitle fills the name line, the title fills the intro line and the author
            // fills the right-hand text.
            setBookName(bookModel.subtitle);
            setBookIntro(bookModel.getTitle());
            setBookNameRightText(bookModel.getAuthor());

            BaseBookComponentModel bottomComponent = bookModel.getBottomComponent();
            if (bottomComponent != null) {
                // The bottom model's type drives both the text tweaks in applyLayoutStyle and
                // which bottom component is shown.
                int layoutStyle = bottomComponent.type;
                applyLayoutStyle(layoutStyle);
                for (int id : bottomComponentIds) {
                    IBookComponent bookComponent = ViewHolder.findCachedView(FeedRecommendGuessLikeSingleBookItemView.this, id);
                    // Each component decides for itself whether it handles this type; the ones
                    // that accept become visible and get the bottom model, and the rest are
                    // hidden.
                    final boolean applied = bookComponent.applyStyle(layoutStyle);

                    if (applied) {
                        selectedBottomComponent = bookComponent;
                        bookComponent.setVisibility(VISIBLE);
                        bookComponent.setData(bottomComponent);
                    } else {
                        bookComponent.setVisibility(GONE);
                    }
                }
            }

        }
        // Runs even when bookModel is null, so tracking sees every bind.
        EventTrackAgent.trackViewData(this, bookModel);
    }

}
