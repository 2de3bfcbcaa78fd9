/*
 * Lays out and draws one gift danmaku as a single row: a stretched bubble background, an avatar,
 * an optional bold nickname, the message text and a gift picture. measure() sizes the text and the
 * row, places the bubble, fixes the text baseline and allocates the cache bitmap from the config's
 * factory. onBind sizes the avatar and gift source rectangles from the image pool. draw2 renders
 * the cache once through drawCache and then copies that bitmap onto the target canvas. measure
 * must have run before drawing, or there is no bitmap and no bubble rectangle.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.provider.DanmakuLocationProvider;
import com.qq.reader.module.danmaku.provider.LocationProvider;
import com.qq.reader.module.danmaku.viewmoduel.AbsDanmakuView;
import com.ixlefen.baseutil.YWCommonUtil;

public class GiftDanmakuCanvasView extends AbsDanmakuView<Danmaku> {
    private int leftPadding;
    private int priceGap, defaultGap, titleGap, iconGap;
    private int rowHeight;
    private int bubbleHeight;
    /**
     * Y of the text baseline measured from the bubble top; set in measure and used for both the
     * nickname and the message.
     */
    private int textBaseline;
    /**
     * Destination rectangle on the target canvas, reused on every draw2 call.
     */
    private Rect titleBounds = new Rect();
    /**
     * Source rectangle covering the whole cache bitmap.
     */
    private Rect bitmapBounds = new Rect();

    /**
     * All spacing is converted from dp once here; the examples below assume 1 px per dp.
     */
    public GiftDanmakuCanvasView(Danmaku danmaku, int width, int height, DanmakuConfig config) {
        super(danmaku, width, height, config);
        paint.setTextSize(YWCommonUtil.dpToPx(14.0F));
        leftPadding = YWCommonUtil.dpToPx(4.0F);
        iconGap = YWCommonUtil.dpToPx(8.0F);
        titleGap = YWCommonUtil.dpToPx(4.0F);
        rowHeight = YWCommonUtil.dpToPx(45.0F);
        bubbleHeight = YWCommonUtil.dpToPx(30.0F);
        priceGap = YWCommonUtil.dpToPx(24.0F);
        defaultGap = YWCommonUtil.dpToPx(52.0F);
    }

    @Override
    protected void initViews(Danmaku danmaku) {
        // Slots: 0 avatar destination, 1 gift picture destination, 2 message text size, 3 bubble,
        // 4 nickname size, 5 gift source, 6 avatar source.
        rects = new Rect[7];
        rects[0] = new Rect();
        rects[1] = new Rect();
        rects[2] = new Rect();
        rects[3] = new Rect();
        rects[5] = new Rect();
        rects[6] = new Rect();
        rects[4] = new Rect();
        // The gift picture is drawn at 80×45 dp and the avatar at 24×24 dp, whatever the pooled
        // bitmap sizes are.
        rects[1].set(0, 0, YWCommonUtil.dpToPx(80.0F), YWCommonUtil.dpToPx(45.0F));
        rects[0].set(0, 0, YWCommonUtil.dpToPx(24.0F), YWCommonUtil.dpToPx(24.0F));
    }

    @Override
    protected void onBind(Danmaku danmaku) {
        // Source rectangles take the full size of the pooled bitmaps and are emptied when an image
        // is not in the pool. An empty slot skips that image in drawCache, and an empty slot 5
        // makes measure use defaultGap instead of the gift width.
        if (danmaku instanceof DanmakuData) {
            if (config != null && config.getImagePool() != null &&
                    config.getImagePool().get(((DanmakuData) danmaku).getAvatarUrl()) != null) {
                rects[6].set(0, 0, config.getImagePool().get(((DanmakuData) danmaku).getAvatarUrl()).getWidth(),
                        config.getImagePool().get(((DanmakuData) danmaku).getAvatarUrl()).getHeight());
            } else {
                rects[6].setEmpty();
            }

            if (config != null && config.getImagePool() != null && config.getImagePool().get(danmaku.getAuthor()) != null) {
                rects[5].set(0, 0, config.getImagePool().get(danmaku.getAuthor()).getWidth(), config.getImagePool().get(danmaku.getAuthor()).getHeight());
            } else {
                rects[5].setEmpty();
            }
        }
    }

    /**
     * Renders the danmaku into the cached bitmap, only once.
     */
    private void drawCache() {
        // Because the rendered flag is set atomically, the cache is painted at most once, even if
        // several draw calls overlap.
        if(!rendered.getAndSet(true) && bitmap != null) {
            Canvas canvasCache = new Canvas(bitmap);
            // Clears the bitmap to transparent first, so nothing drawn into it earlier shows
            // through.
            canvasCache.drawColor(0, PorterDuff.Mode.CLEAR);
            if (config != null && config.getImagePool() != null && config.getImagePool().get(((DanmakuData) getDanmaku()).getContent()) != null) {
                // The pool entry keyed by the content string is used as a nine-patch and stretched
                // over the bubble rectangle.
                NinePatch ninePatch = new NinePatch(config.getImagePool().get(((DanmakuData) getDanmaku()).getContent()),
                        config.getImagePool().get(((DanmakuData) getDanmaku()).getContent()).getNinePatchChunk(), null);
                ninePatch.draw(canvasCache, rects[3]);
            }
            // Tracks the total vertical translation so the gift picture can be moved back to the
            // row top. With row 45 and avatar 24 this starts at 10.
            int accumulatedTextY = (rowHeight - rects[0].height()) / 2 + 0;
            canvasCache.translate(leftPadding, (rowHeight - rects[0].height()) / 2);

            if (config != null && config.getImagePool() != null && config.getImagePool().get(((DanmakuData) getDanmaku()).getAvatarUrl()) != null && !rects[6].isEmpty()) {
                Bitmap avatar = config.getImagePool().get(((DanmakuData) getDanmaku()).getAvatarUrl());
                canvasCache.drawBitmap(avatar, rects[6], rects[0], paint);
            }

            // After this step it equals the bubble top. With bubble top 7: 10 + (7 − 10) = 7.
            accumulatedTextY = accumulatedTextY + (rects[3].top - (rowHeight - rects[0].height()) / 2);
            // Moves right past the avatar and icon gap, and vertically so the origin sits at the
            // bubble top, where textBaseline is measured from.
            canvasCache.translate(rects[0].width() + iconGap, rects[3].top - (rowHeight - rects[0].height()) / 2);
            String title = "";
            paint.setColor(Color.WHITE);
            if (getDanmaku() instanceof DanmakuData) {
                title = ((DanmakuData) getDanmaku()).getNickname();
                if (!TextUtils.isEmpty(title)) {
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    canvasCache.drawText(title, 0, textBaseline, paint);
                    // Moves right past the nickname's measured width so the message follows it.
                    canvasCache.translate(rects[4].width() + titleGap, 0);
                }
            }

            // Resets the bold face set for the nickname before drawing the message.
            paint.setTypeface(null);
            canvasCache.drawText(getDanmaku().getText(), 0, textBaseline, paint);

            if (config != null && config.getImagePool() != null && config.getImagePool().get(((DanmakuData) getDanmaku()).getAuthor()) != null &&
                    !rects[5].isEmpty() && !rects[1].isEmpty()) {
                // Moves right past the message width and back up to y = 0, so the 45 dp gift
                // picture fills the row height.
                canvasCache.translate(rects[2].width(), -accumulatedTextY);
                Bitmap pic = config.getImagePool().get(((DanmakuData) getDanmaku()).getAuthor());
                canvasCache.drawBitmap(pic, rects[5], rects[1], paint);
            }
        }
    }

    @Override
    public void draw2(Canvas canvas, int left, int top, int alpha) {
        drawCache();
        if (canvas != null && bitmap != null) {
            // The horizontal position comes from positions[0], and the left argument is used as
            // the top edge. The top and alpha arguments are not read.
            titleBounds.set(positions[0], left,(int) (positions[0] + bounds.width()), (int)(left + bounds.height()));
            canvas.drawBitmap(bitmap, bitmapBounds, titleBounds, paint);
        }
    }

    @Override
    public LocationProvider createLocationProvider(int width, int height) {
        return new DanmakuLocationProvider(width, height);
    }

    @Override
    public void measure() {
        // Runs only while bounds is empty, so layout is computed once until bounds is cleared.
        if (bounds.isEmpty()) {
            boolean hasTitle = false;
            String title = "";
            if (danmaku instanceof DanmakuData) {
                title = ((DanmakuData) danmaku).getNickname();
                if (!TextUtils.isEmpty(title)) {
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    hasTitle = true;
                    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                    float tw = paint.measureText(title);
                    rects[4].set(0, 0, (int) tw, fm.bottom - fm.top);
                }
            }
            paint.setTypeface(null);
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            float tw = paint.measureText(danmaku.getText());
            rects[2].set(0, 0, (int) tw, fm.bottom - fm.top);

            // Example: message 100, avatar 24, padding 4, icon gap 8, gift present: 100 + 24 + 4 +
            // 8 + 80 + 24 = 240. Without the gift, the last term is 52, giving 188. A nickname
            // adds its width plus 4.
            int width = rects[2].width() + rects[0].width() + leftPadding + iconGap + (
                    !rects[5].isEmpty() ? (rects[1].width() + priceGap) : defaultGap);
            if (hasTitle) {
                width += rects[4].width() + titleGap;
            }
            bounds.set(0, 0, width, rowHeight);
            // The bubble is centred vertically in the row: (45 − 30) / 2 = 7, so it runs from 7 to
            // 37.
            rects[3].set(0, (rowHeight - bubbleHeight) / 2, width, (rowHeight - bubbleHeight) / 2 + bubbleHeight);
            // Centres the text box in the bubble, then subtracts the descent. Example: bubble 30,
            // text height 19, fm.bottom 4: (30 − 19) / 2 + 19 − 4 = 20.
            textBaseline = (rects[3].height() - rects[2].height()) / 2 + rects[2].height() - fm.bottom;

            // A new bitmap is created only when none exists or the size changed, and the old one
            // goes back to the factory. Without a factory, bitmap stays null and nothing is drawn.
            if (bitmap == null || (bitmap.getWidth() != bounds.width() || bitmap.getHeight() != bounds.height())) {
                if (bitmap != null) {
                    if (config != null && config.getBitmapFactory() != null) {
                        config.getBitmapFactory().recycle(bitmap);
                    }
                    bitmap = null;
                }

                if (config != null && config.getBitmapFactory() != null) {
                    bitmap = config.getBitmapFactory().createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                }
            }

            bitmapBounds.set(0, 0, (int) bounds.width(), (int) bounds.height());
        }
    }

    @Override
    public String toString() {
        // Shows the danmaku text, or "null" when no danmaku is bound.
        return getDanmaku() == null ? "null" : getDanmaku().getText();
    }
}
