/*
 * Renders one book cell of a horizontal feed row: a cover, a book tag, a rank tag, a title shown
 * in either a single-line or a multi-line text view, and an optional bottom slot. Construction
 * inflates the layout, reads an optional cover ratio from XML attributes and, when one is given,
 * rewrites the cover's constraints to follow it. Each setViewData call then fills every part from
 * a HorSlotBookModel and picks the bottom layout from the bottom component's type. On both the
 * empty-slot path and the filled path it ends by passing the bound model to EventTrackAgent.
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

public class FeedHor3BookItemView extends HookConstraintLayout implements IComponentView {
    /**
     * Cover aspect ratio string read from XML, in ConstraintLayout's ratio format such as "3:4".
     * It stays null when the attribute is absent, which leaves the inflated cover size untouched.
     */
    private String dimensionRatio = null;

    public FeedHor3BookItemView(Context context) {
        this(context, null);
    }

    public FeedHor3BookItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors all funnel here. Inflation must come before applyDimensionRatio,
     * because the ConstraintSet clones the constraints of the children that inflation adds.
     */
    public FeedHor3BookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context)
                .inflate(R.layout.layout_feed_hor_3_book_item, this, true);

        readStyleAttributes(context, attrs);
        applyDimensionRatio();
    }


    /**
     * Index 0 is the first attribute of the FeedHor3BookItemView styleable array. recycle hands
     * the TypedArray back to the framework, so it must not be read after that call.
     */
    private void readStyleAttributes(Context context, AttributeSet attrs) {
        final TypedArray cardStyle = context.obtainStyledAttributes(attrs, R.styleable.FeedHor3BookItemView);
        if (cardStyle != null) {
            // 第一个属性为封面宽高比
            dimensionRatio = cardStyle.getString(0);
            cardStyle.recycle();
        }
    }

    /**
     * In ConstraintLayout, a width and height of 0 mean match-constraint, so the cover's size
     * comes from its constraints plus the ratio. For example, with "3:4" and a constrained width
     * of 90px, the height becomes 120px. clone copies the current constraints and applyTo writes
     * them back, so the other children keep their layout.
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

        // Lets children draw outside their own bounds; this runs whether or not a ratio was set.
        setClipChildren(false);
    }

    /**
     * Entry point from the component framework. A data object that is not a HorSlotBookModel
     * throws ClassCastException here.
     */
    @Override
    public void setViewData(IComponentData data) {
        setViewData((HorSlotBookModel) data);
    }

    public void setViewData(HorSlotBookModel horSlotBookModel) {
        // Views are looked up on each bind instead of being held in fields; every id comes from
        // the layout inflated in the constructor.
        ImageView ivBookCover = (ImageView) ViewHolder.findCachedView(this, R.id.iv_book_cover);
        TextView ivBookTag = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_tag);
        TextView ivBookRankTag = (TextView) ViewHolder.findCachedView(this, R.id.iv_book_rankTag);
        TextView tvBookNameOneLine = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_name_one_line);
        TextView tvBookNameTwoLine = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_name_two_line);
        SlotFrameLayout flBottomSlot = (SlotFrameLayout) ViewHolder.findCachedView(this, R.id.fl_bottom_slot);

        // 填充封面图
        YWImageLoader.displayImageWithConfig(ivBookCover, horSlotBookModel.text, YWImageOptionUtil.getInstance().defaultConfig());
        // The book tag is driven by the model's position field and the rank tag by the model's raw
        // JSON; what each one shows is decided inside Utility.
        Utility.BookTagUtils.setBookTag(ivBookTag, horSlotBookModel.position);
        Utility.BookRankTagUtils.setRankTag(ivBookRankTag, horSlotBookModel.getJson());

        // 填充书名
        if (horSlotBookModel.slotIndex <= 1) {
            // slotIndex acts as the title's line limit. A value of 0 or 1 uses the single-line
            // view, while 3, for example, shows the two-line view capped at three lines by
            // setMaxLines below. After this block exactly one of the two title views is visible.
            tvBookNameOneLine.setVisibility(VISIBLE);
            tvBookNameTwoLine.setVisibility(GONE);
            tvBookNameOneLine.setText(horSlotBookModel.subtitle);
        } else {
            tvBookNameOneLine.setVisibility(GONE);
            tvBookNameTwoLine.setVisibility(VISIBLE);
            tvBookNameTwoLine.setText(horSlotBookModel.subtitle);
            tvBookNameTwoLine.setMaxLines(horSlotBookModel.slotIndex);
        }

        // A null bottom component hides the whole slot and returns early, still calling the
        // tracker, so tracking runs on both paths.
        final BaseBookComponentModel componentModel = horSlotBookModel.bottomComponent;

        if (componentModel == null) {
            flBottomSlot.setVisibility(GONE);
            EventTrackAgent.trackViewData(this, horSlotBookModel);
            return;
        }

        // Set back to visible because an earlier bind with no bottom component may have left the
        // slot GONE.
        flBottomSlot.setVisibility(VISIBLE);

        // The type number picks the bottom layout and also decides which model subclass the
        // component is cast to; a mismatched subclass throws ClassCastException. Any other type
        // leaves the slot visible without calling showLayout.
        switch (componentModel.type) {
            case 101: {
                // 插入第二层布局
                flBottomSlot.showLayout(R.layout.component_ver_book_bottom_one_text);
                // The lookup is scoped to flBottomSlot after showLayout, so the id must belong to
                // the layout that was just shown.
                final TextView tvFirstText = (TextView) ViewHolder.findCachedView(flBottomSlot, R.id.tv_first_text);
                final HorSlotVerBookBottomOneTextModel oneTextModel = (HorSlotVerBookBottomOneTextModel) componentModel;
                tvFirstText.setText(oneTextModel.text);
                // Only 101, 102 and 103 set title colors. Other paths keep whatever color the title
                // already had.
                tvFirstText.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.common_color_gray400));
                tvBookNameOneLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.common_color_gray900));
                tvBookNameTwoLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.common_color_gray900));
                break;
            }
            case 102: {
                // 单行展示书名
                tvBookNameOneLine.setVisibility(VISIBLE);
                // Type 102 overrides the slotIndex choice made above and forces the single-line
                // title, even when slotIndex asked for several lines.
                tvBookNameTwoLine.setVisibility(GONE);
                tvBookNameOneLine.setText(horSlotBookModel.subtitle);
                tvBookNameOneLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.common_color_gray900));
                tvBookNameTwoLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.common_color_gray900));

                // 插入第二层布局
                flBottomSlot.showLayout(R.layout.component_ver_book_bottom_two_text_with_cross_line);
                final TextView tvFirstText = (TextView) ViewHolder.findCachedView(flBottomSlot, R.id.tv_first_text_with_cross_line);
                final TextView tvSecondText = (TextView) ViewHolder.findCachedView(flBottomSlot, R.id.tv_second_text);
                final HorSlotVerBookBottomTwoTextModel twoTextModel = (HorSlotVerBookBottomTwoTextModel) componentModel;
                tvFirstText.setText(twoTextModel.firstText);
                // OR-ing keeps the view's existing paint flags and adds strike-through, so the
                // first text renders crossed out.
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
                // Type 103 uses the same one-text layout as 101, but colors the bottom text and
                // both titles with keep_gray0 instead of the gray400 and gray900 pair.
                tvFirstText.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.keep_gray0));
                tvBookNameOneLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.keep_gray0));
                tvBookNameTwoLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.keep_gray0));
                break;
            }
            default: {
                break;
            }
        }

        // Reached for every non-null bottom component, including unknown types, so each bind makes
        // one tracking call.
        EventTrackAgent.trackViewData(this, horSlotBookModel);
    }
}
