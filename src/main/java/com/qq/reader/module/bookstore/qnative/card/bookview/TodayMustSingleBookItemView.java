/*
 * Binds a book model to a card whose cover and backdrop are derived from the cover image itself.
 * setViewData queues a task that downloads the cover and posts it to the view. Palette then picks
 * a muted or vibrant colour, which is toned down into a background colour and overlaid with a
 * blurred middle strip of the cover. The volatile imageViewUrl acts as the key of the current
 * request: each asynchronous step compares its own URL against it and drops results for a URL that
 * is no longer bound. fragmentFlag chooses the fallback colours used before or without a palette.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.bookcomponent.IBookComponent;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.view.PerspectiveImageView;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWBitmapUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.concurrent.TimeUnit;

/**
 * 今日必读单本书籍显示控件
 */
public class TodayMustSingleBookItemView extends SingleBookItemView {

    // 页面标识字段, 决定默认背景
    private int fragmentFlag = 0;

    /**
     * URL of the cover currently bound, written in setViewData and read by the loading task and
     * the palette callback to detect stale results.
     */
    private volatile String imageViewUrl;

    /**
     * Last decoded cover, or a 5x5 gray placeholder; reposted as-is when the same URL is bound
     * again.
     */
    private Bitmap imageBitmap;
    /**
     * Backdrop composed in applyPalette; stays null until a palette and blur pass succeeds.
     */
    private Bitmap backgroundBitmap;
    private int bottomViewBgColor;

    public TodayMustSingleBookItemView(Context context) {
        super(context);
    }

    public TodayMustSingleBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TodayMustSingleBookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(com.xx.reader.R.layout.qr_layout_left_cover_book_view_tody_card, this, true);
    }

    /**
     * Fills the backdrop only while it has no drawable, so a palette background already shown is
     * never overwritten; flag 1 picks red, any other value blue, dimmed to alpha 255*3/5 = 153.
     */
    public void setFragmentFlag(int fragmentFlag) {
        this.fragmentFlag = fragmentFlag;
        ImageView view = ViewHolder.findCachedView(this, com.xx.reader.R.id.content_bg);
        if (view.getDrawable() == null) {
            if (fragmentFlag == 1) {
                view.setImageResource(R.drawable.skin_red900);
            } else {
                view.setImageResource(R.drawable.skin_blue900);
            }
            view.setImageAlpha(255 * 3 / 5);
        }
    }

    @Override
    public void setViewData(SingleBookModel singleBookModel) {
        super.setViewData(singleBookModel);
        // The null check comes after super.setViewData, so the parent always receives the model,
        // even a null one.
        if (singleBookModel == null) {
            Logger.e("TodayMustSingleBookItemView", "SingleBookModel is null!");
            return;
        }
        refreshTagColors();
        // A new URL triggers a fresh load; a rebind with the same URL only reposts the bitmaps
        // kept from the last load, which stay null if that load has not finished yet.
        if (!singleBookModel.text.equals(imageViewUrl)) {
            imageViewUrl = singleBookModel.text;
            startCoverLoad(imageViewUrl);
        } else {
            postShowBackground();
            postShowCover();
        }
    }

    /**
     * Applies the bottom component's type as a theme to each view in bottomComponentIds and
     * recolours its tag text only when applyStyle returns true; nothing changes when the model has
     * no bottom component.
     */
    private void refreshTagColors() {
        final BaseBookComponentModel bottomComponent = getSingleBookModel().getBottomComponent();
        if (bottomComponent != null) {
            int componentTheme = bottomComponent.type;
            for (int id : bottomComponentIds) {
                IBookComponent component = ViewHolder.findCachedView(this, id);
                boolean ownerCanDrawImage = component.applyStyle(componentTheme);
                if (ownerCanDrawImage) {
                    component.setTagTextColor(getResources().getColor(com.xx.reader.R.color.month_vip_pay_balance));
                }
            }
        }
    }

    private void startCoverLoad(String coverUrl) {
        // The URL is captured in the task so decodeCover can compare it with imageViewUrl after
        // the blocking download.
        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask(() -> decodeCover(coverUrl)));
    }


    /**
     * Blocks for up to 20 seconds; an empty URL returns null, which decodeCover replaces with a
     * placeholder.
     */
    private Bitmap loadCoverBitmap(String coverUrl) {
        if (TextUtils.isEmpty(coverUrl)) {
            return null;
        }
        return YWImageLoader.getBitmapWithTimeout(getContext(), coverUrl, 20L, TimeUnit.SECONDS);
    }

    private void decodeCover(String coverUrl) {
        long b = System.currentTimeMillis();
        Bitmap loaded = loadCoverBitmap(coverUrl);
        // Another URL was bound while this one loaded, so this result is discarded rather than
        // shown on the wrong book.
        if (!TextUtils.equals(coverUrl, imageViewUrl)) {
            return;
        }
        imageBitmap = loaded;
        if (imageBitmap == null) {
            Logger.e("TodayMustSingleBookItemView", "coverBitmap is null! url: " + coverUrl);
            // On failure a 5x5 bitmap filled with gray100 stands in as the cover, and the palette
            // step is skipped, leaving the backdrop unchanged.
            imageBitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
            imageBitmap.eraseColor(ResourcesCompat.getColor(getResources(), R.color.common_color_gray100, null));
            postShowCover();
            return;
        }
        postShowCover();
        Logger.i("PerspectiveImageView", "拉取书封耗时" + (System.currentTimeMillis() - b));
        try {
            // generate with a listener analyses the bitmap asynchronously and hands the palette to
            // applyPalette, which checks the URL again.
            Palette.from(imageBitmap).generate(palette -> {
                applyPalette(coverUrl, palette);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyPalette(String url, Palette palette) {
        // The binding may have changed while the palette was computed.
        if (!TextUtils.equals(url, imageViewUrl)) {
            return;
        }
        long b = System.currentTimeMillis();
        if (palette == null) {
            Logger.e("TodayMustSingleBookItemView", "palette is null! url: " + url);
            return;
        }
        float[] hsl;
        // The muted swatch is preferred and the vibrant one is the fallback; if neither exists,
        // the colour comes from fragmentFlag: 1 gives red500, 2 gives blue900, anything else
        // gray500.
        Palette.Swatch mutedSwatch = palette.getMutedSwatch();
        if (mutedSwatch == null) {
            mutedSwatch = palette.getVibrantSwatch();
            Logger.e("TodayMustSingleBookItemView", "getMutedSwatch is null! url: " + url);
        }
        if (mutedSwatch != null) {
            hsl = mutedSwatch.getHsl();
        } else {
            hsl = null;
        }
        if (hsl != null) {
            Logger.d("TodayMustSingleBookItemView", "palette HSL: " + hsl[0] + ", " + hsl[1] + ", " + hsl[2]);
            bottomViewBgColor = adaptHslToColor(hsl);
        } else {
            if (fragmentFlag == 1) {
                bottomViewBgColor = ResourcesCompat.getColor(getResources(), R.color.common_color_red500, null);
            } else if (fragmentFlag == 2) {
                bottomViewBgColor = ResourcesCompat.getColor(getResources(), R.color.common_color_blue900, null);
            } else {
                bottomViewBgColor = ResourcesCompat.getColor(getResources(), R.color.common_color_gray500, null);
            }
            Logger.e("TodayMustSingleBookItemView", "palette HSL is null. use default color.");
        }
        Logger.i("PerspectiveImageView", "取色耗时" + (System.currentTimeMillis() - b));
        b = System.currentTimeMillis();
        Bitmap heightbmp = null;
        try {
            // 截取封面中间三分之一后做模糊
            Bitmap cut = YWBitmapUtil.cropBitmap(imageBitmap, new Rect(0, imageBitmap.getHeight() / 3, imageBitmap.getWidth(), imageBitmap.getHeight() / 3 * 2));
            heightbmp = YWBitmapUtil.blurBitmap(cut, 40, false);
        } catch (Exception e) {
            Logger.e("Err", e.getMessage());
        } catch (OutOfMemoryError e) {
            Logger.e("Err", e.getMessage());
        }

        // Without a blurred strip the method stops here, so bottomViewBgColor is updated but the
        // backdrop keeps its previous image.
        if (heightbmp == null || heightbmp.isRecycled()) {
            Logger.e("TodayMustSingleBookItemView", "高斯变化失败");
            return;
        }

        backgroundBitmap = Bitmap.createBitmap(heightbmp.getWidth(), heightbmp.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(backgroundBitmap);

        RectF rect = new RectF();

        rect.left = 0;
        rect.top = 0;
        rect.right = canvas.getWidth();
        rect.bottom = canvas.getHeight();
        Paint paint = new Paint();
        // The solid colour is painted first, then the blurred strip is stretched over the whole
        // canvas at alpha 80 of 255, so the colour dominates and the cover only tints it.
        canvas.drawColor(bottomViewBgColor);
        paint.setAlpha(80);
        canvas.drawBitmap(heightbmp, null, rect, paint);
        Logger.i("PerspectiveImageView", "高斯耗时" + (System.currentTimeMillis() - b));
        postShowBackground();
    }

    private void showCoverImage() {
        if (imageBitmap != null) {
            PerspectiveImageView img = ViewHolder.findCachedView(this, com.xx.reader.R.id.concept_cover_img);
            img.setImageBitmap(imageBitmap);
        }
    }

    private void showBackgroundImage() {
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            ImageView img = ViewHolder.findCachedView(this, com.xx.reader.R.id.content_bg);
            // Resets the 153 alpha that setFragmentFlag applies to the default backdrop.
            img.setImageAlpha(255);
            img.setImageDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
        }
    }

    // 在Runnable里刷新UI的代码
    private void postShowCover() {
        post(this::showCoverImage);
    }

    // 在Runnable里刷新UI的代码
    private void postShowBackground() {
        post(this::showBackgroundImage);
    }

    // 调整HSL取色, 得到适合做背景的颜色
    private int adaptHslToColor(float[] hsl) {
        int bottomViewBgColor;
        if (hsl.length != 3) {
            Logger.e("TodayMustSingleBookItemView", "adapterHSL hsl length error: " + hsl.length);
            return Color.BLACK;
        }
        if (hsl[1] > 1 || hsl[2] > 1) {
            Logger.e("TodayMustSingleBookItemView", "adapterHSL HSL: " + hsl[0] + ", " + hsl[1] + ", " + hsl[2]);
            return Color.BLACK;
        }
        float l;
        if (NightModeUtil.isDarkMode()) {
            //夜间模式, 饱和度(s)不超过0.1, 亮度(l)设为固定值
            if (hsl[1] >= 0.1f) {
                hsl[1] = 0.1f;
            } else {
                if (hsl[1] > 0.05f && hsl[1] < 0.1f) {
                    //不处理 保持原样
                } else {
                    hsl[1] = hsl[1] + 0.06f;
                }
            }
            l = 0.2f;
            hsl[2] = l;
            bottomViewBgColor = ColorUtils.HSLToColor(hsl);
        } else {
            //日间模式, 饱和度不超过0.5, 0.1到0.51之间的不处理 保持原样
            if (hsl[1] >= 0.5f) {
                hsl[1] = 0.5f;
            } else {
                if (hsl[1] > 0.1f && hsl[1] < 0.51f) {
                    //不处理 保持原样
                } else {
                    hsl[1] = hsl[1] + 0.06f;
                }
            }
            l = 0.4f;
            hsl[2] = l;
            Logger.d("TodayMustSingleBookItemView", "调整后 hsl: " + hsl[0] + ", " + hsl[1] + ", " + hsl[2]);
            bottomViewBgColor = ColorUtils.HSLToColor(hsl);

            // These channel values are only logged and do not affect the returned colour.
            int r = Color.red(bottomViewBgColor);
            int g = Color.green(bottomViewBgColor);
            int b = Color.blue(bottomViewBgColor);
            Logger.d("TodayMustSingleBookItemView", "调整后: " + "r:" + r + " g:" + g + " b:" + b);
        }

        return bottomViewBgColor;
    }
}
