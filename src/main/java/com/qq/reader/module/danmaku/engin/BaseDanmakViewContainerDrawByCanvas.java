/*
 * Draws every path straight onto the view's canvas inside onDraw. Unless stopped or in render mode
 * 1001, it then sends an empty message to a main-thread handler whose only job is invalidate(), so
 * each frame schedules the next. drawLoop instead posts the same message every getTrackCount()
 * milliseconds. stop() halts both, cancels the controller and releases every path.
 */
package com.qq.reader.module.danmaku.engin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * 弹幕绘制容器
 */
public abstract class BaseDanmakViewContainerDrawByCanvas extends BaseDanmakuViewContainer {

    /**
     * Starts true, so drawFrame schedules no follow-up frame until something clears it.
     */
    private boolean stopped=true;
    private Thread drawThread;
    private  int drawnCount;

    public BaseDanmakViewContainerDrawByCanvas(Context context) {
        super(context);
    }

    public BaseDanmakViewContainerDrawByCanvas(Context context,
                                               @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDanmakViewContainerDrawByCanvas(Context context,
                                               @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Bound to the main looper, so the invalidate() it performs runs on the UI thread whichever
     * thread sends the message.
     */
    private Handler handler2=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };

    /**
     * With the default 1002, drawFrame chains redraws itself; with 1001 it leaves redraw timing to
     * something else, such as drawLoop.
     */
    private int renderMode=1002;



    private void drawFrame(Canvas canvas) {
        long start = System.currentTimeMillis();

        int size = paths.size();
        drawnCount=0;
        // Clears the canvas to transparent before the paths draw their current positions.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        for (int i = 0; i < size; i++) {
            DanmakuPath path = paths.get(i);
            if (path.draw(canvas, config, frameInterval, getCurrentDanmakuGroupId())) {
                drawnCount++;
            }
        }
        //if no item has drawn
        if (drawnCount == 0 && getDanmakuConfig() != null && getDanmakuConfig().getRenderListener() != null) {
            getDanmakuConfig().getRenderListener().onNothingDrawn();
        }

        long end = System.currentTimeMillis();

        if(!stopped){
            if(renderMode!=1001)
                handler2.sendEmptyMessage(0);
        }

    }

    private void releaseAll() {
        if(paths!=null) {
            for (int i = 0; i < paths.size(); i++) {
                paths.get(i).release();
            }
        }
    }

    @Override
    protected void drawDanmaku(Canvas canvas) {
        drawFrame(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private Runnable drawLoop=new Runnable() {
        @Override
        public void run() {
            while (!stopped && !Thread.interrupted()) {
                handler2.sendEmptyMessage(0);
                try {
                    // Uses the config's track count as the pause in milliseconds between redraw
                    // requests.
                    Thread.sleep(config.getTrackCount());
                }catch (Exception e){e.printStackTrace();}
            }
        }
    };

    /**
     * Synchronized, so concurrent stop calls run one at a time. Setting stopped before the
     * interrupt lets both loops see the stop.
     */
    synchronized
    public void stop(){
        stopped=true;
        if(drawThread!=null) {
            drawThread.interrupt();
        }
        running=false;
        controller.cancel();
        releaseAll();
    }

}
