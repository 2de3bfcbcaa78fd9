/*
 * Holds what page rendering needs: the reading-settings and page-layout providers, the chapter
 * title matcher, the bitmap processor, the screen density and a base style collection. Building it
 * first runs the shared base setup, then reads the density from the application's display metrics,
 * derives dpi from it and loads the style collection named "Base". The getters hand these objects
 * out unchanged.
 */
package com.ixlefen.reader.engine.config;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.common.IBitmapProcessor;
import com.ixlefen.reader.engine.common.ILayoutParamsProvider;
import com.ixlefen.reader.engine.common.IReadSettingProvider;

import format.epub.view.style.ZLTextStyleCollection;
import format.txt.layout.IChapterTitleMatcher;

public class FormatRenderConfig extends BaseConfig {
    private final IBitmapProcessor bitmapProcessor;
    @Nullable
    private final IReadSettingProvider readSettingProvider;
    @Nullable
    private final ILayoutParamsProvider layoutParamsProvider;


    private final IChapterTitleMatcher chapterTitleMatcher;

    /**
     * The 2.0 default only lasts until the constructor overwrites it with the device density.
     */
    public float density = 2.0F;
    public int dpi = 0;

    private ZLTextStyleCollection styleCollection;

    public FormatRenderConfig(@Nullable final IReadSettingProvider readSettingProvider,
                              @Nullable final ILayoutParamsProvider layoutParamsProvider,
                              final IChapterTitleMatcher chapterTitleMatcher,
                              final IBitmapProcessor bitmapProcessor,
                              final Context ctx) {
        super(ctx);
        this.readSettingProvider = readSettingProvider;
        this.layoutParamsProvider = layoutParamsProvider;
        this.chapterTitleMatcher = chapterTitleMatcher;
        this.bitmapProcessor = bitmapProcessor;

        this.density = ctx.getApplicationContext().getResources().getDisplayMetrics().density;
        // Android's baseline is 160 dpi per density unit, so density 2.75 gives 440; a fractional
        // product is truncated by the int cast.
        this.dpi = (int) (this.density * 160.0F);

        // 初始化样式
        styleCollection = new ZLTextStyleCollection(ctx, "Base");
    }

    public IBitmapProcessor getBitmapProcessor() {
        return bitmapProcessor;
    }

    public IChapterTitleMatcher getChapterTitleMatcher() {
        return chapterTitleMatcher;
    }

    @Nullable
    public ILayoutParamsProvider getLayoutParamsProvider() {
        return layoutParamsProvider;
    }

    @Nullable
    public IReadSettingProvider getReadSettingProvider() {
        return readSettingProvider;
    }

    public ZLTextStyleCollection getStyleCollection() {
        return styleCollection;
    }

    /** The page's size and margins. */
    public ILayoutParamsProvider getPageConfig() {
        // Returns the same object as getLayoutParamsProvider, so it may be null.
        return getLayoutParamsProvider();
    }
}
