/*
 * A text view for an ad-card item. The generic setViewData casts its data to the ad-card model and
 * delegates to the typed overload. That overload shows the model's text with emotion markup parsed
 * at the current text size, then records a view-exposure event.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.module.bookstore.secondpage.card.ADvBaseCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;

/**
 * 广告资源卡片 资源类（TextView）
 */
public class ADvCardTextView extends HookTextView implements IComponentView {


    public ADvCardTextView(Context context) {
        super(context);
    }

    public ADvCardTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ADvCardTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setViewData(IComponentData data) {
        // Data of any other concrete type throws ClassCastException here, while null passes
        // through to the overload.
        setViewData((ADvBaseCard.AdvCardItemModel) data);
    }

    public void setViewData(ADvBaseCard.AdvCardItemModel viewModel) {
        if (viewModel != null) {
            String text = viewModel.getText();
            // The text is trimmed before parsing, so surrounding whitespace never reaches the
            // screen.
            setText(EmoUtils.parseEmotion(getContext(), text.trim(), getTextSize(), 1, 3));
        }
        // Runs even for a null model, which leaves the previous text in place but is still
        // tracked.
        EventTrackAgent.trackViewData(this, viewModel);
    }
}
