/*
 * Renders one book cell of a horizontal row from its own layout, holding a cover, a book tag, a
 * rank tag, a one-line or multi-line title and an optional bottom slot. The constructor inflates
 * that layout, reads an optional cover ratio from XML and applies it to the cover's constraints.
 * setViewData fills each part from a HorSlotBookModel, chooses the bottom layout by the component
 * type, and then reports the model to EventTrackAgent. The bottom text here is drawn at 60%
 * opacity, and type 102 sets no title color.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotBookModel;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotVerBookBottomOneTextModel;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotVerBookBottomTwoTextModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.qq.reader.view.slot.SlotFrameLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class FeedHor3BookItemView4PenguinSelect extends HookConstraintLayout implements IComponentView {
    /**
     * Ratio string such as "2:3" taken from XML; null or empty means the cover keeps the size
     * given in the layout.
     */
    private String dimensionRatio = null;

    public FeedHor3BookItemView4PenguinSelect(Context context) {
        this(context, null);
    }

    public FeedHor3BookItemView4PenguinSelect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every other constructor ends here. The layout is inflated first so that applyDimensionRatio
     * has the cover view's constraints to clone.
     */
    public FeedHor3BookItemView4PenguinSelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context)
                .inflate(R.layout.layout_feed_hor_3_book_4_penguin_item, this, true);

        readStyleAttributes(context, attrs);
        applyDimensionRatio();
    }


    private void readStyleAttributes(Context context, AttributeSet attrs) {
        // Reads the FeedHor3BookItemView styleable, so this view accepts the same XML attributes
        // as that one. Index 0 is that array's first attribute, and the array is recycled right
        // after the read.
        final TypedArray cardStyle = context.obtainStyledAttributes(attrs, R.styleable.FeedHor3BookItemView);
        if (cardStyle != null) {
            // 第一个属性为封面宽高比
            dimensionRatio = cardStyle.getString(0);
            cardStyle.recycle();
        }
    }

    /**
     * A width and height of 0 turn the cover into match-constraint, so one side follows from the
     * other through the ratio. For example, "2:3" with a constrained width of 60px gives a height
     * of 90px. clone and applyTo rewrite only what changed here.
     */
    private void applyDimensionRatio() {
        if (!TextUtils.isEmpty(dimensionRatio)) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this);
            constraintSet.constrainWidth(R.id.layout_book_cover_with_tag, 0);
            constraintSet.constrainHeight(R.id.layout_book_cover_with_tag, 0);
            constraintSet.setDimensionRatio(R.id.layout_book_cover_with_tag, dimensionRatio);
            constraintSet.applyTo(this);
        }

        // Lets children draw outside their own bounds; this runs whether or not a ratio was
        // applied.
        setClipChildren(false);
    }

    /**
     * Casts to HorSlotBookModel; any other IComponentData type throws ClassCastException.
     */
    @Override
    public void setViewData(IComponentData data) {
        setViewData((HorSlotBookModel) data);
    }

    public void setViewData(HorSlotBookModel horSlotBookModel) {
        // Each bind looks the views up again from the layout inflated in the constructor.
        ImageView ivBookCover = (ImageView) ViewHolder.findCachedView(this, R.id.iv_book_cover);
        TextView ivBookTag = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_tag);
        TextView ivBookRankTag = (TextView) ViewHolder.findCachedView(this, R.id.iv_book_rankTag);
        TextView tvBookNameOneLine = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_name_one_line);
        TextView tvBookNameTwoLine = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_name_two_line);
        SlotFrameLayout flBottomSlot = (SlotFrameLayout) ViewHolder.findCachedView(this, R.id.fl_bottom_slot);

        // 填充封面图
        YWImageLoader.displayImageWithConfig(ivBookCover, horSlotBookModel.text, YWImageOptionUtil.getInstance().defaultConfig());
        // The tag text comes from the model's position field and the rank tag from its JSON; both
        // are decided by the Utility helpers.
        Utility.BookTagUtils.setBookTag(ivBookTag, horSlotBookModel.position);
        Utility.BookRankTagUtils.setRankTag(ivBookRankTag, horSlotBookModel.getJson());

        // 填充书名
        if (horSlotBookModel.slotIndex <= 1) {
            // slotIndex works as a line count. A value of 1 or less gives the single-line view; a
            // value of 2 shows the multi-line view limited to two lines by setMaxLines.
            tvBookNameOneLine.setVisibility(VISIBLE);
            tvBookNameTwoLine.setVisibility(GONE);
            tvBookNameOneLine.setText(horSlotBookModel.subtitle);
        } else {
            tvBookNameOneLine.setVisibility(GONE);
            tvBookNameTwoLine.setVisibility(VISIBLE);
            tvBookNameTwoLine.setText(horSlotBookModel.subtitle);
            tvBookNameTwoLine.setMaxLines(horSlotBookModel.slotIndex);
        }

        // Without a bottom component the slot is hidden and the method returns early, but only
        // after the tracking call, which keeps reporting identical on both paths.
        final BaseBookComponentModel componentModel = horSlotBookModel.bottomComponent;

        if (componentModel == null) {
            flBottomSlot.setVisibility(GONE);
            EventTrackAgent.trackViewData(this, horSlotBookModel);
            return;
        }

        // A reused view may have hidden the slot on an earlier bind, so it is made visible again
        // here.
        flBottomSlot.setVisibility(VISIBLE);

        // Each type expects its own model subclass for the cast below; unknown types fall through
        // without calling showLayout, and the slot stays visible.
        switch (componentModel.type) {
            case 101: {
                // 插入第二层布局
                flBottomSlot.showLayout(R.layout.component_ver_book_bottom_one_text);
                final TextView tvFirstText = (TextView) ViewHolder.findCachedView(flBottomSlot, R.id.tv_first_text);
                final HorSlotVerBookBottomOneTextModel oneTextModel = (HorSlotVerBookBottomOneTextModel) componentModel;
                tvFirstText.setText(oneTextModel.text);
                // setAlpha acts on the whole TextView, not only its color, so the keep_gray400
                // text draws at 60% opacity.
                tvFirstText.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.keep_gray400));
                tvFirstText.setAlpha(0.6f); // 60%
                tvBookNameOneLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.common_color_gray900));
                tvBookNameTwoLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.common_color_gray900));
                break;
            }
            case 102: {
                // 单行展示书名
                tvBookNameOneLine.setVisibility(VISIBLE);
                // Type 102 forces the single-line title regardless of slotIndex. Unlike 101 and
                // 103 it sets no title color, so the titles keep whatever color they last had.
                tvBookNameTwoLine.setVisibility(GONE);
                tvBookNameOneLine.setText(horSlotBookModel.subtitle);

                // 插入第二层布局
                flBottomSlot.showLayout(R.layout.component_ver_book_bottom_two_text_with_cross_line);
                final TextView tvFirstText = (TextView) ViewHolder.findCachedView(flBottomSlot, R.id.tv_first_text_with_cross_line);
                final TextView tvSecondText = (TextView) ViewHolder.findCachedView(flBottomSlot, R.id.tv_second_text);
                final HorSlotVerBookBottomTwoTextModel twoTextModel = (HorSlotVerBookBottomTwoTextModel) componentModel;
                tvFirstText.setText(twoTextModel.firstText);
                // Adds strike-through to the existing paint flags by OR-ing, so other flags on the
                // view stay set.
                tvFirstText.setPaintFlags(tvFirstText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvSecondText.setText(twoTextModel.secondText);
                break;
            }
            case 103: {
                // 插入第二层布局
                flBottomSlot.showLayout(R.layout.component_ver_book_bottom_one_text);
                final TextView tvFirstText = (TextView) ViewHolder.findCachedView(flBottomSlot, R.id.tv_first_text);
                final HorSlotVerBookBottomOneTextModel oneTextModel = (HorSlotVerBookBottomOneTextModel) componentModel;
                tvFirstText.setText(oneTextModel.text);
                // Type 103 shares the one-text layout with 101 but uses keep_gray200 at 60%
                // opacity for the bottom text and keep_gray0 for both titles.
                tvFirstText.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.keep_gray200));
                tvFirstText.setAlpha(0.6f); // 60%
                tvBookNameOneLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.keep_gray0));
                tvBookNameTwoLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.keep_gray0));
                break;
            }
            default: {
                break;
            }
        }

        // Every non-null component path, including unknown types, reaches this single tracking
        // call.
        EventTrackAgent.trackViewData(this, horSlotBookModel);
    }
}
