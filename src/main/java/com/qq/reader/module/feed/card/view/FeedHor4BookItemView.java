/*
 * Renders one book cell of a four-book horizontal row: a cover, a book tag, a rank tag, an audio
 * play icon, a single-line or multi-line title, and an optional bottom slot. The constructor only
 * inflates the layout and disables child clipping; no XML attributes are read. setViewData fills
 * everything from a HorSlotBookModel and picks the bottom layout by component type, logging which
 * layout it shows. It then reports the model to EventTrackAgent on both the empty-slot path and
 * the filled path.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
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
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

public class FeedHor4BookItemView extends HookConstraintLayout implements IComponentView {

    public FeedHor4BookItemView(Context context) {
        this(context, null);
    }

    public FeedHor4BookItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. The cover keeps the size set in the layout, since no ratio
     * attribute is read, and children may draw outside their own bounds.
     */
    public FeedHor4BookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context)
                .inflate(R.layout.layout_feed_hor_4_book_item, this, true);
        setClipChildren(false);
    }

    /**
     * The data is cast to HorSlotBookModel; another IComponentData type throws ClassCastException.
     */
    @Override
    public void setViewData(@NonNull IComponentData data) {
        setViewData((HorSlotBookModel) data);
    }

    public void setViewData(@NonNull HorSlotBookModel horSlotBookModel) {
        // Views are resolved on each bind from the layout inflated in the constructor.
        final ImageView ivBookCover = (ImageView) ViewHolder.findCachedView(this, R.id.iv_book_cover);
        final TextView ivBookTag = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_tag);
        final TextView ivBookRankTag = (TextView) ViewHolder.findCachedView(this, R.id.iv_book_rankTag);
        final ImageView ivAudioPlay = (ImageView) ViewHolder.findCachedView(this, R.id.iv_audio_play);
        final TextView tvBookNameOneLine = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_name_one_line);
        final TextView tvBookNameTwoLine = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_name_two_line);
        final SlotFrameLayout flBottomSlot = (SlotFrameLayout) ViewHolder.findCachedView(this, R.id.fl_bottom_slot);

        // 填充封面图
        YWImageLoader.displayImageWithConfig(ivBookCover, horSlotBookModel.text, YWImageOptionUtil.getInstance().defaultConfig());
        Utility.BookTagUtils.setBookTag(ivBookTag, horSlotBookModel.position);
        Utility.BookRankTagUtils.setRankTag(ivBookRankTag, horSlotBookModel.getJson());
        // The play icon is visible only while the model's selected flag is true. It is set on
        // every bind, so a reused view does not carry it over.
        ivAudioPlay.setVisibility(horSlotBookModel.selected ? VISIBLE : GONE);

        // 填充书名
        if (horSlotBookModel.slotIndex <= 1) {
            // slotIndex doubles as the title's line limit. A value of 0 or 1 shows the single-line
            // view; a value of 4 shows the multi-line view with at most four lines.
            tvBookNameOneLine.setVisibility(VISIBLE);
            tvBookNameTwoLine.setVisibility(GONE);
            tvBookNameOneLine.setText(horSlotBookModel.subtitle);
        } else {
            tvBookNameOneLine.setVisibility(GONE);
            tvBookNameTwoLine.setVisibility(VISIBLE);
            tvBookNameTwoLine.setText(horSlotBookModel.subtitle);
            tvBookNameTwoLine.setMaxLines(horSlotBookModel.slotIndex);
        }

        final BaseBookComponentModel componentModel = horSlotBookModel.bottomComponent;

        // A null bottom component hides the slot and returns, calling the tracker first so both
        // paths report the model.
        if (componentModel == null) {
            flBottomSlot.setVisibility(GONE);
            EventTrackAgent.trackViewData(this, horSlotBookModel);
            return;
        }

        // Restores visibility in case an earlier bind on this reused view hid the slot.
        flBottomSlot.setVisibility(VISIBLE);

        // The type selects both the bottom layout and the model subclass used in the cast; a
        // mismatch throws ClassCastException. Unknown types leave the slot visible and unchanged.
        switch (componentModel.type) {
            case 101: {
                // Logs the layout about to be shown, using the class name as tag.
                Logger.i("FeedHor4BookItemView", "setViewData | flBottomSlot.addView(R.layout.component_ver_book_bottom_one_text)", true);
                // 插入第二层布局
                flBottomSlot.showLayout(R.layout.component_ver_book_bottom_one_text);
                final TextView tvFirstText = (TextView) ViewHolder.findCachedView(flBottomSlot, R.id.tv_first_text);
                final HorSlotVerBookBottomOneTextModel oneTextModel = (HorSlotVerBookBottomOneTextModel) componentModel;
                tvFirstText.setText(oneTextModel.text);
                tvFirstText.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.common_color_gray400));
                tvBookNameOneLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.common_color_gray900));
                tvBookNameTwoLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.common_color_gray900));
                break;
            }
            case 102: {
                Logger.i("FeedHor4BookItemView", "setViewData | flBottomSlot.addView(R.layout.component_ver_book_bottom_two_text_with_cross_line)", true);
                // 插入第二层布局
                flBottomSlot.showLayout(R.layout.component_ver_book_bottom_two_text_with_cross_line);
                // The cast assumes the slot's parent is this ConstraintLayout. The 6dp top margin
                // is converted to pixels and written back through setLayoutParams so the layout
                // updates. Only type 102 touches this margin.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) flBottomSlot.getLayoutParams();
                layoutParams.topMargin = YWCommonUtil.dpToPx(6.0f);
                flBottomSlot.setLayoutParams(layoutParams);
                final TextView tvFirstText = (TextView) ViewHolder.findCachedView(flBottomSlot, R.id.tv_first_text_with_cross_line);
                final TextView tvSecondText = (TextView) ViewHolder.findCachedView(flBottomSlot, R.id.tv_second_text);
                final HorSlotVerBookBottomTwoTextModel twoTextModel = (HorSlotVerBookBottomTwoTextModel) componentModel;
                tvFirstText.setText(twoTextModel.firstText);
                tvFirstText.setPaintFlags(tvFirstText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // The first text is filled and struck through but then hidden, so only the second
                // text shows in this layout.
                tvFirstText.setVisibility(GONE);
                tvSecondText.setText(twoTextModel.secondText);
                break;
            }
            case 103: {
                Logger.i("FeedHor4BookItemView", "setViewData | flBottomSlot.addView(R.layout.component_ver_book_bottom_one_text)", true);
                // 插入第二层布局
                flBottomSlot.showLayout(R.layout.component_ver_book_bottom_one_text);
                final TextView tvFirstText = (TextView) ViewHolder.findCachedView(flBottomSlot, R.id.tv_first_text);
                final HorSlotVerBookBottomOneTextModel oneTextModel = (HorSlotVerBookBottomOneTextModel) componentModel;
                tvFirstText.setText(oneTextModel.text);
                // Type 103 reuses the one-text layout of 101 but colors the bottom text and both
                // titles keep_gray0 instead of gray400 and gray900.
                tvFirstText.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.keep_gray0));
                tvBookNameOneLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.keep_gray0));
                tvBookNameTwoLine.setTextColor(ContextCompat.getColor(getContext(), com.xx.pay.R.color.keep_gray0));
                break;
            }
            default: {
                break;
            }
        }

        // One tracking call per bind for every non-null component, whatever its type.
        EventTrackAgent.trackViewData(this, horSlotBookModel);
    }
}
