/*
 * A rounded image view that renders an ad-card item. setViewData starts loading the model's image
 * URL into this view, then records a view-exposure event for the model.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.bookstore.secondpage.card.ADvBaseCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.IComponentView;
import com.qq.reader.view.RoundImageView;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import org.jetbrains.annotations.NotNull;

/**
 * 广告资源卡片 资源类（RoundImageView）
 */
public class ADvCardImgView extends RoundImageView implements IComponentView<ADvBaseCard.AdvCardItemModel> {

    public ADvCardImgView(Context context) {
        super(context);
    }

    public ADvCardImgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ADvCardImgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setViewData(ADvBaseCard.AdvCardItemModel viewModel) {
        // The listener only reacts to the outcome of the load, and any other handling of the
        // drawable is left to the loader.
        YWImageLoader.loadImage(this, viewModel.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig(), new OnImageListener() {
            @Override
            public void onSuccess(@NotNull Drawable drawable) {
            }

            @Override
            public void onFail(@NotNull String reason) {
                // Only a failed load sets a 16 dp corner radius on this view, and success changes
                // nothing here.
                ADvCardImgView.this.setRadius(YWCommonUtil.dpToPx(16f));
            }
        });
        // Runs right after the load starts rather than when it finishes, so the exposure is
        // tracked whether or not the image arrives.
        EventTrackAgent.trackViewData(this, viewModel);
    }
}
