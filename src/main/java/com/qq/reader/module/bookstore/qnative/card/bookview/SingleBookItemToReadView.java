/*
 * Shows one book card with a left cover, a title, an intro, a category text, rank and cover tags,
 * a read button, and one bottom component chosen by the model's type. setViewData fills these
 * views through cached lookups and then attaches the default read click, unless the button was
 * disabled earlier. setContext must be called before a read click, because onReadClick uses the
 * stored activity and finish listener. setReadTv and setReadTvUnClickable switch the clickDisabled
 * flag that governs rebinding. Subclasses change behaviour through the hideTypeTag and
 * bindReadClick hooks.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookcomponent.IBookComponent;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.CustomTailIconTextView;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.qq.reader.view.RoundTagView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import org.json.JSONObject;

public class SingleBookItemToReadView extends HookRelativeLayout implements IComponentView {

    /**
     * The model from the last setViewData, which may be null. onReadClick reads it and its getter
     * returns it.
     */
    private SingleBookModel bookModel;
    private Activity activity;
    /**
     * Set by setContext and called after a book opens from the read button.
     */
    private IOnClickedFinish clickFinishListener;

    /**
     * True after setReadTvUnClickable and false after setReadTv. It is protected so bindReadClick
     * overrides can honour it.
     */
    protected boolean clickDisabled;
    /**
     * The last candidate that accepted the model's type. It is not cleared when the model has no
     * bottom or no candidate matches, so it can point to an earlier bind.
     */
    private IBookComponent bottomComponent;
    /**
     * Candidates are checked in this order. Every candidate that accepts the type is shown, and
     * the last one wins for bottomComponent.
     */
    private int[] bottomIds = new int[]{
            R.id.bottom_common,
            R.id.bottom_two_right_text,
            R.id.bottom_button
    };

    /**
     * The constructors chain to the three-argument one, so the layout is inflated once.
     */
    public SingleBookItemToReadView(Context context) {
        this(context, null);
    }

    public SingleBookItemToReadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleBookItemToReadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.qr_layout_left_cover_book_read_view, this, true);
        // 16dp horizontal and 12dp vertical padding. Turning off child and padding clipping lets
        // children draw past the padding and the bounds.
        setPadding(YWCommonUtil.dpToPx(16.0F), YWCommonUtil.dpToPx(12.0F), YWCommonUtil.dpToPx(16.0F), YWCommonUtil.dpToPx(12.0F));
        setBackground(getResources().getDrawable(R.drawable.concept_card_bg_selector));
        setClipChildren(false);
        setClipToPadding(false);
    }

    // Adjusts intro and title lines for some bottom component types
    private void applyLayoutStyle(int type) {
        // Types other than 6 and 7 change nothing here, so a recycled view keeps the single-line
        // or 1.3x spacing set by an earlier bind.
        if (type == 6) {
            TextView desc = ViewHolder.findCachedView(this, R.id.custom_intro);
            desc.setSingleLine();
        } else if (type == 7) {
            TextView conceptTitle = ViewHolder.findCachedView(this, R.id.concept_title);
            conceptTitle.setLineSpacing(0, 1.3f);
            CustomTailIconTextView title = ViewHolder.findCachedView(this, R.id.custom_title);
            title.setMaxlines(2);
        }
    }

    /**
     * Opens the book only when a model exists and its origin is non-empty, and then calls the
     * finish listener. The click is tracked in every case.
     */
    private void onReadClick(View view) {
        BaseItemModel model = bookModel;
        if (model != null && !TextUtils.isEmpty(model.getOrigin())) {
            JumpActivityUtil.openByOrigin(activity, bookModel.getOrigin(), -1, -1L, null);
            clickFinishListener.onFinish();
        }
        EventTrackAgent.onClick(view);
    }

    public TextView getReadTv() {
        return ViewHolder.findCachedView(this, R.id.concept_bottom_read_tv);
    }

    public IBookComponent getSingleBookBottomComponent() {
        return bottomComponent;
    }

    public SingleBookModel getSingleBookModel() {
        return bookModel;
    }

    public void setContext(Activity activity, IOnClickedFinish clickFinish) {
        this.activity = activity;
        this.clickFinishListener = clickFinish;
    }

    /**
     * Resets every property that other paths change (clickability, alpha 1.0, no drawables, gray
     * round background, 12/7dp padding, text size 10 sp). The given listener replaces any earlier
     * one. Because clickDisabled becomes false, the next setViewData rebinds the default read
     * handler over this listener.
     */
    public void setReadTv(String text, View.OnClickListener readBookClickListener) {
        TextView readTv = getReadTv();
        readTv.setVisibility(View.VISIBLE);
        readTv.setClickable(true);
        readTv.setText(text);
        readTv.setTextSize(10);
        readTv.setAlpha(1.0f);
        readTv.setCompoundDrawables(null, null, null, null);
        readTv.setBackgroundResource(com.xx.pay.R.drawable.selector_round_without_solid_gray_button);
        readTv.setPadding(YWCommonUtil.dpToPx(12.0F), YWCommonUtil.dpToPx(7.0F), YWCommonUtil.dpToPx(12.0F), YWCommonUtil.dpToPx(7.0F));
        readTv.setOnClickListener(readBookClickListener);

        clickDisabled = false;
    }

    /**
     * Dims the button to 30% and stops clicks. A later setViewData skips bindReadClick, so the
     * button stays unclickable until setReadTv resets it.
     */
    public void setReadTvUnClickable() {
        TextView readTv = getReadTv();

        // The earlier listener stays attached. Only clickability and alpha show the disabled
        // state.
        readTv.setClickable(false);
        readTv.setAlpha(0.3f);
        clickDisabled = true;
    }

    @Override
    public void setViewData(IComponentData data) {
        // The component data must be a SingleBookModel, or the cast throws.
        setViewData(((SingleBookModel) data));
    }

    public void setViewData(SingleBookModel bookModel) {
        // The model is stored before the null check. A null model clears it and skips all binding,
        // but tracking still runs with null.
        this.bookModel = bookModel;
        if (bookModel != null) {
            setBookCover(bookModel.text);
            setBookCoverTag(bookModel.position);
            setBookRankTag(bookModel.json);
            setBookName(bookModel.subtitle);
            setBookIntro(bookModel.getTitle());
            setBookNameRightText(bookModel.getAuthor());
            // A hook: this class hides the type tag, and subclasses may replace that.
            hideTypeTag();
            // Skipped internally while clickDisabled is true. Otherwise the read button gets
            // onReadClick again.
            bindReadClick();
            BaseBookComponentModel bottomModel = bookModel.getBottomComponent();
            if (bottomModel != null) {
                int layoutType = bottomModel.type;
                applyLayoutStyle(layoutType);
                for (int id : bottomIds) {
                    IBookComponent bottomItemView = ViewHolder.findCachedView(this, id);
                    // Each candidate decides from the type whether it applies. Accepted views are
                    // shown and filled, and the rest are set to GONE.
                    if (bottomItemView.applyStyle(layoutType)) {
                        bottomComponent = bottomItemView;
                        bottomItemView.setVisibility(VISIBLE);
                        bottomItemView.setData(bottomModel);
                    } else {
                        bottomItemView.setVisibility(GONE);
                    }
                }
            }
        }
        EventTrackAgent.trackViewData(this, bookModel);
    }

    protected void hideTypeTag() {
        RoundTagView typeTagView = ViewHolder.findCachedView(this, R.id.type_tag_tv);
        typeTagView.setVisibility(GONE);
    }

    private void setBookRankTag(JSONObject rankTag) {
        TextView rankView = ViewHolder.findCachedView(this, R.id.iv_book_rankTag);
        Utility.BookRankTagUtils.showRankTag(rankView, rankTag);
    }

    /**
     * View.setOnClickListener also makes a view clickable, so returning early is what keeps a
     * disabled button unclickable across rebinds.
     */
    protected void bindReadClick() {
        if (clickDisabled) {
            return;
        }
        getReadTv().setOnClickListener(v -> {
            onReadClick(v);
        });
    }

    private void setBookName(CharSequence text) {
        setConceptTitle(text, 0);
    }

    /**
     * res 0 means no trailing icon, and setBookName always passes 0. An empty title leaves the
     * previous text in place.
     */
    private void setConceptTitle(CharSequence title, int res) {
        TextView tvTitle = ViewHolder.findCachedView(this, R.id.concept_title);
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            if (res != 0) {
                Drawable endIcon = getResources().getDrawable(res);
                if (endIcon != null) {
                    tvTitle.setCompoundDrawables(null, null, endIcon, null);
                }
            }
        }
    }

    /**
     * An empty URL returns early, so a recycled view keeps its earlier cover image.
     */
    private void setBookCover(String bookCoverUrl) {
        ImageView ivBookCover = ViewHolder.findCachedView(this, R.id.iv_book_cover);
        if (TextUtils.isEmpty(bookCoverUrl) || ivBookCover == null) {
            return;
        }
        YWImageLoader.displayImageWithConfig(ivBookCover, bookCoverUrl, YWImageOptionUtil.getInstance().defaultConfig());
    }

    private void setBookCoverTag(int coverTag) {
        TextView tvBookTag = ViewHolder.findCachedView(this, R.id.tv_book_tag);
        if (null == tvBookTag) {
            return;
        }
        // Tag 0 hides the view. Any other value is handed to the shared tag helper.
        if (coverTag == 0) {
            tvBookTag.setVisibility(GONE);
            return;
        }
        Utility.BookTagUtils.showBookTag(tvBookTag, coverTag);
    }

    private void setBookIntro(String introText) {
        TextView tvBookIntro = ViewHolder.findCachedView(this, R.id.custom_intro);
        if (null == tvBookIntro) {
            return;
        }

        // An empty intro hides the line instead of leaving a blank row.
        if (!TextUtils.isEmpty(introText)) {
            tvBookIntro.setText(introText);
            tvBookIntro.setVisibility(VISIBLE);
        } else {
            tvBookIntro.setVisibility(GONE);
        }

    }

    /**
     * Shows the author in the category slot. An empty author hides it.
     */
    private void setBookNameRightText(String text) {
        TextView tvCategory = ViewHolder.findCachedView(this, R.id.tv_category);
        if (!TextUtils.isEmpty(text)) {
            tvCategory.setText(text);
            tvCategory.setVisibility(VISIBLE);
        } else {
            tvCategory.setVisibility(GONE);
        }
    }

    /**
     * Called after onReadClick opens a book by its origin.
     */
    public interface IOnClickedFinish {

        void onFinish();
    }
}
