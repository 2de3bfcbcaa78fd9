/*
 * Stamps a watermark onto a bitmap, either a second bitmap or multi-line text, and returns a new
 * bitmap so the source is left unchanged. Margins and text size are given in dp and converted
 * through YWCommonUtil.dpToPx. Both positions are measured from the bottom edge, not the top.
 */
package com.xx.reader.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixlefen.baseutil.YWCommonUtil;

/**
 * 添加水印
 */
public class WaterMaskUtil {

    /**
     * Creates an ARGB_8888 bitmap the size of the background, draws the background at the origin,
     * then the foreground at the anchor, so the foreground ends up on top. A null background
     * returns null.
     */
    private static Bitmap drawOverlay(Bitmap bmBkg, Bitmap bmFrg, int anchorX, int anchorY) {
        if (bmBkg == null) {
            return null;
        }
        Bitmap bmRet = Bitmap.createBitmap(bmBkg.getWidth(), bmBkg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cvsRet = new Canvas(bmRet);
        cvsRet.drawBitmap(bmBkg, 0, 0, null);
        cvsRet.drawBitmap(bmFrg, anchorX, anchorY, null);
        return bmRet;
    }


    /**
     * 增加图片水印
     */
    public static Bitmap addWaterMask(Bitmap source, Bitmap waterBitmap, int rectX, int rectY) {
        // y = source height - watermark height - margin. For example, a 1000 px source, a 100 px
        // watermark and a margin of 10 dp converting to 30 px put the watermark's top at 870, so
        // its bottom sits 30 px above the edge.
        return drawOverlay(source, waterBitmap, dpToPx(rectX), source.getHeight() - waterBitmap.getHeight() - dpToPx(rectY));
    }

    public static int dpToPx(float dp) {
        return YWCommonUtil.dpToPx(dp);
    }

    private static void drawMultiLineText(String text, float startX, float startY, Paint paint, Canvas canvas) {
        String[] textItems = text.split("\n");
        float spaceHeight = -paint.ascent() + paint.descent();
        if (paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.STROKE) {
            spaceHeight += paint.getStrokeWidth();
        }
        float space = spaceHeight * 0.1f;
        for (int i = 0; i < textItems.length; i++) {
            // startY is the first line's baseline, because drawText takes a baseline y; later
            // lines are drawn below it.
            canvas.drawText(textItems[i], startX, startY + (spaceHeight + space) * i, paint);
        }
    }

    private static Bitmap drawTextOnBitmap(
            Bitmap bitmap,
            String text, Paint paint, Rect bounds, int paddingLeft, int paddingTop) {
        // A null config is replaced with ARGB_8888. The copy is mutable, so the Canvas can draw on
        // it, and the caller's bitmap is not touched. Dither and filter flags are set on the
        // caller's Paint object itself.
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        drawMultiLineText(text, paddingLeft, paddingTop, paint, canvas);
        return bitmap;
    }

    /**
     * 增加文字水印
     *
     * @param sourceBitmap 原图
     * @param message      水印消息
     * @param textSize     水印文字大小
     * @param textColor    水印文字颜色
     * @param textMarginX  水印距离边框的左侧点
     * @param textMarginY  水印距离底部的点坐标
     * @return 添加水印后的bitmap
     */
    public static Bitmap addTextWaterMask(Bitmap sourceBitmap, String message,
                                          int textSize, int textColor, int textMarginX, int textMarginY) {

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(dpToPx(textSize)); // 设置字体大小

        Rect textBounds = new Rect();
        textPaint.getTextBounds(message, 0, message.length(), textBounds);

        // The first baseline sits dpToPx(textMarginY + 2) above the bottom edge, so the margin
        // gets an extra 2 dp before conversion; x is dpToPx(textMarginX).
        Bitmap result = drawTextOnBitmap(sourceBitmap, message, textPaint, textBounds, dpToPx(textMarginX),
                sourceBitmap.getHeight() - dpToPx(textMarginY + 2));

        return result;
    }


}
