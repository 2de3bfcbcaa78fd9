/*
 * Renders a book row with the cover on the left and a horizontal list of tags underneath.
 * setViewData fills the cover, tags, title, intro, tips and author, then rebuilds the tag list.
 * Each rebuild sets a new layout manager, keeps a single spacing decoration and installs a new
 * adapter for the tag list. Unlike the other rows, it does not keep the bound model.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.BaseSingleTagItemModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.feed.card.adapter.SigleBookViewBottomTagsAdapter;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.HorizontalRecyclerView;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.qq.reader.view.RoundTagView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * Features：左边封面、底部带标签列表的单本书样式
 */
public class SingleBookItemWithTagDefaultView extends HookRelativeLayout implements IComponentView {

    public SingleBookItemWithTagDefaultView(Context context) {
        this(context, null, 0);
    }

    public SingleBookItemWithTagDefaultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleBookItemWithTagDefaultView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        // applyItemPadding runs inside this constructor. An override therefore runs before a
        // subclass's own fields are initialized and must not read them.
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(
                R.layout.qr_layout_left_cover_book_tag_view, this, true);
        applyItemPadding();
        setClipChildren(false);
        setClipToPadding(false);
    }

    protected void applyItemPadding() {
        // 设置上下padding 16，4
        setPadding(0, YWCommonUtil.dpToPx(16.0F), 0, YWCommonUtil.dpToPx(4.0F));
    }

    private void setConceptTitle(CharSequence text, int drawable) {
        TextView title = (TextView) ViewHolder.findCachedView(this, R.id.concept_title);
        // Empty text keeps the old title. Icons are attached only for a non-zero drawable id, and
        // setBookName passes 0.
        if (title != null && !TextUtils.isEmpty(text)) {
            title.setText(text);
            if (drawable != 0) {
                Drawable icon = getResources().getDrawable(drawable);
                if (icon != null) {
                    title.setCompoundDrawables(null, null, icon, null);
                }
            }
        }
    }

    private void setBookBottomTags(List<BaseSingleTagItemModel> bookBottomModels) {
        // The RecyclerView is reused across binds, so each step below resets state a previous bind
        // left behind.
        HorizontalRecyclerView horizontalRecyclerView = (HorizontalRecyclerView) ViewHolder.findCachedView(this, R.id.windvane_common_tab_bottom_tags);
        horizontalRecyclerView.setLayoutManager(new LinearLayoutManager(ReaderApplication.getApplicationImp(),
                LinearLayoutManager.HORIZONTAL, false));
        // Removing the first decoration before adding a new one keeps the spacing from piling up.
        // Without it, three binds would leave three 4dp decorations and 12dp gaps between tags.
        if(horizontalRecyclerView.getItemDecorationCount() > 0 && horizontalRecyclerView.getItemDecorationAt(0)!= null)
            horizontalRecyclerView.removeItemDecoration(horizontalRecyclerView.getItemDecorationAt(0));
        // Each tag except the last gets 4dp on its right edge; see SpaceItemDecoration.
        horizontalRecyclerView.addItemDecoration(new SpaceItemDecoration(YWCommonUtil.dpToPx(4.0F), LinearLayoutManager.HORIZONTAL));
        // The list passed in reaches the adapter when the adapter is first created. Later
        // binds swap in a new adapter holding the list passed in.
        SigleBookViewBottomTagsAdapter sigleBookViewBottomTagsAdapter = (SigleBookViewBottomTagsAdapter) horizontalRecyclerView.getAdapter();
        // The first bind has no adapter yet, so setAdapter is used; later binds replace the
        // adapter with swapAdapter.
        if(sigleBookViewBottomTagsAdapter== null){
            horizontalRecyclerView.setAdapter(new SigleBookViewBottomTagsAdapter(ReaderApplication.getApplicationImp(), bookBottomModels));
        } else horizontalRecyclerView.swapAdapter(new SigleBookViewBottomTagsAdapter(ReaderApplication.getApplicationImp(), bookBottomModels), false);
    }

    private void setBookCover(String coverUrl) {
        ImageView cover = (ImageView) ViewHolder.findCachedView(this, R.id.iv_book_cover);
        // An empty URL keeps the current cover image.
        if (!TextUtils.isEmpty(coverUrl) && cover != null) {
            YWImageLoader.displayImageWithConfig(cover, coverUrl, YWImageOptionUtil.getInstance().defaultConfig());
        }
    }

    private void setBookCoverTag(int tag) {
        TextView tagTv = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_tag);
        if (tagTv != null) {
            // Tag 0 hides the cover tag; other values go to BookTagUtils.
            if (tag == 0) {
                tagTv.setVisibility(View.GONE);
            } else {
                Utility.BookTagUtils.setBookTag(tagTv, tag);
            }
        }
    }

    private void setBookIntro(String text) {
        TextView intro = (TextView) ViewHolder.findCachedView(this, R.id.item_title);
        if (intro != null) {
            // An empty intro is hidden, taking no space.
            if (!TextUtils.isEmpty(text)) {
                intro.setText(text);
                intro.setVisibility(View.VISIBLE);
            } else {
                intro.setVisibility(View.GONE);
            }
        }
    }

    private void setBookName(CharSequence text) {
        setConceptTitle(text, 0);
    }

    private void setBookNameRightText(String text) {
        TextView bookCategory = (TextView) ViewHolder.findCachedView(this, R.id.tv_category);
        if (!TextUtils.isEmpty(text)) {
            bookCategory.setText(text);
            bookCategory.setVisibility(View.VISIBLE);
        } else {
            bookCategory.setVisibility(View.GONE);
        }
    }

    protected void hideTypeTag() {
        RoundTagView tvType = (RoundTagView) ViewHolder.findCachedView(this,
                R.id.type_tag_tv);
        tvType.setVisibility(GONE);
    }

    private void setBookRankTag(JSONObject json) {
        TextView rankTag = (TextView) ViewHolder.findCachedView(this, R.id.iv_book_rankTag);
        Utility.BookRankTagUtils.setRankTag(rankTag, json);
    }

    private void setBookTips(String text) {
        TextView tipsTv = (TextView) ViewHolder.findCachedView(this, R.id.concept_tips);
        if (tipsTv != null) {
            // Empty tips use INVISIBLE rather than GONE, so the tip keeps its space and nearby
            // views do not shift between rows with and without tips.
            if (TextUtils.isEmpty(text)) {
                tipsTv.setVisibility(INVISIBLE);
            } else {
                tipsTv.setVisibility(VISIBLE);
                tipsTv.setText(text);
            }
        }
    }

    @Override
    public void setViewData(IComponentData data) {
        setViewData((SingleBookModel) data);
    }

    public void setViewData(SingleBookModel bookModel) {
        // The model is not stored. A null model skips all view updates but is still passed to
        // tracking.
        if (bookModel != null) {
            setBookCover(bookModel.text);
            setBookCoverTag(bookModel.position);
            setBookRankTag(bookModel.json);
            setBookName(bookModel.subtitle);
            // 显示书的简介
            setBookIntro(bookModel.getTitle());
            // Tips come from the model's extra info; the tag list comes from getTagItems.
            setBookTips(bookModel.getExtraInfo());
            setBookNameRightText(bookModel.getAuthor());
            // 不显示类型标签
            hideTypeTag();
            //tags
            setBookBottomTags(bookModel.getTagItems());
        }

        // Tracking runs on every call, including one with a null model.
        EventTrackAgent.trackViewData(this, bookModel);
    }


    /**
     * Adds space after every item except the last, along the given orientation. Only HORIZONTAL
     * and VERTICAL produce an offset.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration{
        private final int orientation;
        private final int spacing;

        public SpaceItemDecoration(int spacing, int orientation) {
            this.spacing = spacing;
            this.orientation = orientation;
        }
        /**
         * For three horizontal items with 4dp spacing, positions 0 and 1 get outRect.right = 4dp
         * and position 2 gets none, so no gap trails the list.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // 除最后一项外，在排列方向上留出间距
            switch (orientation){
                case LinearLayoutManager.HORIZONTAL:
                    int pos = parent.getChildAdapterPosition(view);
                    if((pos != (parent.getAdapter()).getItemCount() - 1)){
                        outRect.right = spacing;
                    }
                    break;
                // The vertical case puts the same gap on the bottom edge instead, again skipping
                // the last item.
                case LinearLayoutManager.VERTICAL:
                    int position = parent.getChildAdapterPosition(view);
                    if((position != (parent.getAdapter()).getItemCount() - 1)){
                        outRect.bottom = spacing;
                    }
                    break;

            }

        }
    }
}
