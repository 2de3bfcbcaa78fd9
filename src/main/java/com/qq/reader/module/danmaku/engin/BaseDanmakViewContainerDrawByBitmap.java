/*
 * Renders danmaku off the UI thread into a pool of bitmaps and shows them from onDraw.
 * onSizeChanged builds a buffer plus one free bitmap per configured layer in recycled. The
 * DrawImpl worker takes a free bitmap, clears it, draws every path into it and queues it in
 * frames. drawFrame, reached from the base onDraw through drawDanmaku, polls one finished frame,
 * copies it through buffer onto the view and asks for another redraw at once. Message 1002 can
 * also return a bitmap to the pool.
 */
package com.qq.reader.module.danmaku.engin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 位图绘制
 */
public abstract class BaseDanmakViewContainerDrawByBitmap extends BaseDanmakuViewContainer {
    /**
     * Rebuilt together with buffer on every size change; drawFrame clears and reuses it rather
     * than making a new Canvas per frame.
     */
    private Canvas bufferCanvas;
    private Bitmap buffer;
    /**
     * Counts the paths that reported drawing something in the worker's latest pass; zero fires the
     * render listener's onNothingDrawn.
     */
    private int drawnCount;
    /**
     * Bitmaps move between these two queues. recycled holds free bitmaps for the worker to draw
     * into, and frames holds finished bitmaps waiting to be shown. drawFrame hands each shown
     * bitmap of the current size back to recycled.
     */
    private ConcurrentLinkedQueue<Bitmap> frames = new ConcurrentLinkedQueue<>();
    /**
     * A blocking queue, so take() in the worker waits until a bitmap is free rather than spinning.
     */
    private LinkedBlockingQueue<Bitmap> recycled = new LinkedBlockingQueue<>();

    public BaseDanmakViewContainerDrawByBitmap(Context context) {
        super(context);
    }


    public BaseDanmakViewContainerDrawByBitmap(Context context,
                                               @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDanmakViewContainerDrawByBitmap(Context context,
                                               @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private class DrawImpl implements Runnable {
        BaseDanmakViewContainerDrawByBitmap view;
        private AtomicBoolean stopped;

        /**
         * Draws each path into the bitmap with the current config, frame interval and group id,
         * then queues it as a finished frame. If controller is null or there are no paths, the
         * bitmap is still queued, only cleared.
         */
        private void drawToBitmap(final Bitmap bitmap) {
            Canvas canvas = new Canvas(bitmap);


            int restoreTo = canvas.save();
            // Color 0 with CLEAR mode wipes every pixel to transparent, so nothing of the frame
            // this bitmap held before survives.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            if (view.controller != null && !view.paths.isEmpty()) {
                view.drawnCount = 0;
                for (int i = 0, size = view.paths.size(); i < size; i++) {
                    DanmakuPath path = view.paths.get(i);
                    if (path.draw(canvas, view.config, view.frameInterval, view.getCurrentDanmakuGroupId())) {
                        view.drawnCount++;
                    }
                }
                //if no item has drawn
                if (view.drawnCount == 0 && view.getDanmakuConfig() != null && view.getDanmakuConfig().getRenderListener() != null) {
                    view.getDanmakuConfig().getRenderListener().onNothingDrawn();
                }
            }
            canvas.restoreToCount(restoreTo);

            // Queued only after all drawing and the restore, so drawFrame never polls a half-drawn
            // frame.
            view.frames.offer(bitmap);

        }

        @Override
        public void run() {
            Bitmap fb = null;
            while (!stopped.get() && !Thread.interrupted()) {

                try {
                    // Blocks until a bitmap is free; any exception, including an interrupt while
                    // waiting, is printed and the loop returns to its stop check.
                    fb = view.recycled.take();
                    drawToBitmap(fb);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void drawFrame(Canvas canvas) {
        if (controller != null && !paths.isEmpty()) {
            if (!frames.isEmpty()) {
                Bitmap frne = frames.poll();
                // Cleared first because the frame is drawn with paint over whatever buffer already
                // holds, and frames have transparent regions.
                bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                bufferCanvas.drawBitmap(frne, 0, 0, paint);
                canvas.drawBitmap(buffer, 0, 0, paint);
                // Returned only after the copy into buffer, so the worker never draws into a
                // bitmap still being read. Bitmaps of an earlier view size are dropped.
                if (frne.getWidth() == buffer.getWidth() && frne.getHeight() == buffer.getHeight()) {
                    recycled.offer(frne);
                }
            } else {
                // Reached when the worker has not finished a frame yet; no bitmap is drawn on this
                // pass.
                Log.i(TAG, " no frame to draw = " + frames.size() + " recycle = " + recycled.size());
            }
        }
        // Requests the next onDraw even when nothing was drawn, which keeps the draw loop going.
        postInvalidateDelayed(0);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // 1001 asks for a redraw from any thread; 1002 carries a bitmap in obj to return to
            // the free pool.
            case 1001: {
                postInvalidate();
                break;
            }
            case 1002: {
                if (null != message.obj) {
                    recycled.offer((Bitmap) message.obj);
                }
                break;
            }
            default:
                break;
        }
        // Passes every message on to the base handler, which returns true.
        return super.handleMessage(message);
    }

    @Override
    protected void drawDanmaku(Canvas canvas) {
        drawFrame(canvas);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        //check chache bitmaps
        w = w > 0 ? w : 1;
        h = h > 0 ? h : 1;
        buffer = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
        // Allocates one free bitmap per layer; for example, a layer count of 3 gives three w by h
        // bitmaps. recycled is cleared first so free bitmaps of the old size are dropped, and
        // old-size bitmaps still in frames are dropped by drawFrame's size check.
        int size = config != null ? config.getLayerCount() : 0;
        recycled.clear();
        for (int i = 0; i < size; i++) {
            recycled.offer(
                    Bitmap.createBitmap(w, h,
                            Bitmap.Config.ARGB_8888));
        }

    }

}
