/*
 * Sizes a danmaku made of text plus an optional square icon and keeps a bitmap whose size matches
 * it exactly. initViews reserves the icon rect only when the danmaku has an author. measure
 * derives bounds from the text width, the font metrics and the paddings, and reuses the existing
 * bitmap when the size has not changed. Subclasses supply the icon size and margin and do the
 * drawing.
 */
package com.qq.reader.module.danmaku.viewmoduel;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.provider.DanmakuLocationProvider;
import com.qq.reader.module.danmaku.provider.LocationProvider;

//弹幕展示的时候使用canvas来进行绘制
public abstract class BaseDanmakuCanvasView extends AbsDanmakuView {

    protected int backgroundColor = Color.parseColor("#55000000");//弹幕的背景色
    protected int horizontalPadding = 40; //弹幕的左右距离数据的padding
    protected int verticalPadding = 10;//弹幕的上下距离数据的padding
    /**
     * Stays 0 when there is no author, since initViews reads it only for an icon.
     */
    protected int iconMargin;//icon和文字之间的间距
    /**
     * Distance from the top of the text rect down to the baseline; set by measure.
     */
    protected int baseline;//文字绘制的时候的位置

    protected abstract int getIconWidth();

    protected abstract int getIconMargin();

    public BaseDanmakuCanvasView(Danmaku danmaku, int width, int height, DanmakuConfig config) {
        super(danmaku, width, height, config);
    }

    @Override
    public void measure() {
        // Runs once per bind; reset and recycle empty bounds to trigger it again.
        if (bounds.isEmpty()) {
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            float len = paint.measureText(danmaku.getText());
            rects[0].set(0,0,(int)len,fontMetricsInt.bottom - fontMetricsInt.top);
            // With top -32 and bottom 8, the text rect is 40 high and the baseline sits at 32.
            baseline = rects[0].height() - fontMetricsInt.bottom;
            if (!rects[1].isEmpty()) {
                // Example: text 300 wide and 40 high, with a 60 icon and margin 8, gives
                // 60+40+8+300 = 408 by max(40,60)+10 = 70; without an icon the same text gives 340
                // by 50.
                this.bounds.set(0, 0, rects[1].width() + horizontalPadding + iconMargin + rects[0].width(), Math.max(rects[0].height(), rects[1].height()) + verticalPadding);
            } else {
                bounds.set(0, 0, rects[0].width() + horizontalPadding, rects[0].height() + verticalPadding);
            }

            // Bounds hold whole numbers, so comparing them with the bitmap's int size is exact.
            // Without a factory the bitmap stays null and nothing is drawn.
            if (bitmap == null || bitmap.getWidth() != bounds.width() || bitmap.getHeight() != bounds.height()) {
                if (bitmap != null) {
                    if (this.config != null && this.config.getBitmapFactory() != null) {
                        this.config.getBitmapFactory().recycle(bitmap);
                    }
                    bitmap = null;
                }
                if (this.config != null && this.config.getBitmapFactory() != null) {
                    bitmap = this.config.getBitmapFactory().createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                }
            }

        }


    }

    @Override
    public LocationProvider createLocationProvider(int width, int height) {
        return new DanmakuLocationProvider(width, height);
    }

    @Override
    protected void initViews(Danmaku danmaku) {
        rects = new Rect[2];
        rects[0] = new Rect();
        rects[1] = new Rect();
        // getIconWidth and getIconMargin are called from the base constructor, before this
        // subclass's own fields are initialized; without an author, rects[1] stays empty.
        if (!TextUtils.isEmpty(getDanmaku().getAuthor())) {
            int iconWidth = getIconWidth();
            iconMargin = getIconMargin();
            rects[1].set(0, 0, iconWidth, iconWidth);
        }
    }
}
