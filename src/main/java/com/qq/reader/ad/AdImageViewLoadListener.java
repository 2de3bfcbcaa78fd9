/*
 * Image-load callback that puts a loaded drawable into imageView and re-themes it when it is a
 * ThemeImageView; failures are only logged.
 */
package com.qq.reader.ad;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.readerui.view.ThemeImageView;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import org.jetbrains.annotations.NotNull;

final class AdImageViewLoadListener implements OnImageListener {
    /**
     * Set by the caller before loading starts; when null, the drawable is dropped.
     */
    ImageView imageView;
    @Override
    public void onSuccess(@NotNull Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
        // Runs after the drawable is set, so the theme is applied to the new image.
        if (imageView instanceof ThemeImageView) {
            ((ThemeImageView) imageView).applyTheme();
        }
    }

    @Override
    public void onFail(@NotNull String errorMsg) {
        Logger.d("AdImageUtils", "加载图片失败了：" + errorMsg);
    }
}
