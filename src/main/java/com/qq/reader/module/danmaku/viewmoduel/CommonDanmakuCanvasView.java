/*
 * Draws a danmaku as a rounded translucent background with text into its own bitmap, once per
 * bind. It then copies that bitmap onto the target canvas at the view's computed left edge and the
 * given top. draw2 waits until measure has filled bounds and uses the positions from the latest
 * computePositions call, so that call must come first in each frame. The icon step draws nothing,
 * so only the background and the text appear.
 */
package com.qq.reader.module.danmaku.viewmoduel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;

import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.xx.reader.R;

@Deprecated
public class CommonDanmakuCanvasView extends BaseDanmakuCanvasView {

    private int lastOffset = 0;

    public CommonDanmakuCanvasView(Danmaku danmaku, int width, int height, DanmakuConfig config) {
        super(danmaku, width, height,config);
    }

    @Override
    protected void onBind(Danmaku danmaku) {

    }

    /**
     * The paint is shared with the text drawing, so its color and style are restored afterwards; a
     * corner radius of half the height fully rounds both ends.
     */
    private void drawBackground(Canvas canvas) {
        int prevColor = paint.getColor();
        Paint.Style prevStyle = paint.getStyle();
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bounds, bounds.height() / 2, bounds.height() / 2, paint);
        paint.setColor(prevColor);
        paint.setStyle(prevStyle);
    }

    private synchronized void renderToBitmap() {
        // getAndSet makes the content draw only once until reset or recycle clears the flag;
        // synchronized stops two callers from drawing into the bitmap together.
        if (bitmap != null && !rendered.getAndSet(true)) {
            Canvas temp = new Canvas(bitmap);
            temp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawBackground(temp);
            // Half of each padding goes on each side: with paddings 40 and 10, the text starts at
            // x 20 and its baseline moves down 5.
            temp.drawText(danmaku.getText(), horizontalPadding / 2, baseline + verticalPadding / 2, paint);
            // Moves to the icon slot past the text: text 300 wide with margin 8 puts it at x 328,
            // y 5.
            temp.translate(rects[0].width() + iconMargin + horizontalPadding / 2, verticalPadding / 2);
            drawIcon(temp);

        }
    }

    @Override
    public void draw2(Canvas canvas, int top, int left, int viewHeight) {
        if (bounds.isEmpty()) {
            return;
        }
        renderToBitmap();
        if (canvas != null && bitmap != null) {
            // save and restoreToCount keep the translation from leaking into the caller's canvas.
            int saveCount = canvas.save();
            // Logs how far the left edge moved since the previous draw.
            Log.i("RENDER_TRANSLATE", "" + (lastOffset - positions[0]));
            lastOffset = positions[0];
            canvas.translate(positions[0], top);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected int getIconMargin() {
        return config.getContext().getResources().getDimensionPixelOffset(R.dimen.danmaku_icon_margin);
    }

    @Override
    protected int getIconWidth() {
        return config.getContext().getResources().getDimensionPixelOffset(R.dimen.danmaku_icon_width);
    }

    private void drawIcon(Canvas temp) {
    }
}
