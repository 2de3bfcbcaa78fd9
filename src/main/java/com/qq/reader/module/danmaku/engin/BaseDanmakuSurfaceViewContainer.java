/*
 * Hosts danmaku on a transparent SurfaceView drawn by a background RenderImpl loop instead of
 * onDraw. Surface callbacks flip surfaceReady, which the loop checks before locking the holder's
 * canvas; while it is false the loop only sleeps. Each frame updates frameInterval, clears the
 * surface, lets every path draw itself and sleeps out the rest of the configured frame time.
 * onSizeChanged rebuilds the paths through the subclass's layoutPaths. Taps are hit-tested against
 * path rows and their views in the gesture detector's onDown and reported through onDanmakuClick.
 */
package com.qq.reader.module.danmaku.engin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.module.danmaku.provider.BaseDanmakuViewBuilder;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.viewmoduel.IDanmakuView;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseDanmakuSurfaceViewContainer extends SurfaceView implements IDanmakuContainer,Handler.Callback,SurfaceHolder.Callback, DanmakuSwitcher {
    public static final String TAG= BaseDanmakuSurfaceViewContainer.class.getSimpleName();


    private Paint paint=new Paint();
    private Rect bounds;
    /**
     * Main-looper handler that also serves as the GestureDetector's handler, so gesture callbacks
     * run on the UI thread.
     */
    private Handler handler=new Handler(Looper.getMainLooper(),this);
    /**
     * Written by the surface callbacks on the UI thread and read by the render thread, hence
     * atomic.
     */
    private AtomicBoolean surfaceReady=new AtomicBoolean();
    private AtomicBoolean running=new AtomicBoolean();
    private AtomicBoolean stopped=new AtomicBoolean();
    /**
     * Held by the render thread for the whole of each frame.
     */
    private final Object drawLock=new Object();
    private int drawnCount = 0;


    private GestureDetector gestureDetector;
    protected DanmakuConfig config;
    protected DanmakuController controller;
    protected List<DanmakuPath> paths;
    private int danmakuGroupId;
    /**
     * 帧间距
     */
    long frameInterval;
    long lastFrameTime;

    public BaseDanmakuSurfaceViewContainer(Context context) {
        super(context);
        init(context);
    }

    public BaseDanmakuSurfaceViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseDanmakuSurfaceViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Measures the gap since the previous frame; for example, lastFrameTime 1000 and a current
     * time of 1016 give 16. On the first frame lastFrameTime is 0, so the interval stays 0 and
     * falls back to the config's track count.
     */
    private void updateFrameTime(){
        if (lastFrameTime != 0){
            frameInterval = System.currentTimeMillis() - lastFrameTime;
        }
        if (frameInterval <= 0 && config !=null){
            frameInterval = config.getTrackCount();
        }
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * lockCanvas returns null when the surface is unavailable; the resulting exception is caught
     * and printed, so clearing is best effort.
     */
    private void clearSurface(){
        try {
            Canvas canvas = getHolder().lockCanvas();
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            getHolder().unlockCanvasAndPost(canvas);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * getDanmakuBuilder and getDanmakuConfig are called from the constructor, before subclass
     * fields are initialized, so implementations must not rely on those fields.
     */
    private void init(Context context){
        getHolder().addCallback(this);
        setLayerType(SurfaceView.LAYER_TYPE_HARDWARE,null);
        paths=new ArrayList<>();
        // Placed above the window with a transparent pixel format, so content below shows through
        // cleared areas.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);
        paint.setTextSize(30);
        paint.setAntiAlias(true);
        bounds=new Rect();
        controller=new DanmakuController(getDanmakuBuilder());
        config=getDanmakuConfig();
        setClickable(true);
        // Checked after the controller is built, so a null config ends construction with a
        // RuntimeException.
        if(config==null){
            throw new RuntimeException("danmakuconfig can not be null");
        }
        gestureDetector = new GestureDetector(getContext().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                try {
                    float x = e.getX();
                    float y = e.getY();
                    //点击区域
                    for (int w = 0; w < paths.size(); w++) {
                        DanmakuPath p = paths.get(w);
                        // getStartX is used as the top y of the path's row; taps above it skip
                        // this path.
                        if (y < p.getStartX()) {
                            continue;
                        }
                        //path下 views
                        Queue<IDanmakuView> views = p.getViews();
                        // peek() returns null for an empty queue, so a path with no views is
                        // skipped.
                        if (views.peek() == null) {
                            continue;
                        }
                        // The first queued view's height stands for the row height in this coarse
                        // check.
                        float maxHeight = views.peek().getBounds().height();
                        //不处于当前弹幕path
                        if (y < p.getStartX() || y > (int) (p.getStartX() + maxHeight)) {
                           continue;
                        }
                        // Uses strict bounds on both axes, so a tap exactly on a view's edge
                        // misses it. A hit reports the tap relative to the view: startX 100,
                        // location 50 and a tap at (80, 120) give point (30, 20).
                        for (IDanmakuView view : views) {
                            RectF bounds = view.getBounds();
                            float viewLocationX = view.getLocationProvider().getLocationX();
                            if (x < bounds.width() + viewLocationX && x > viewLocationX &&
                                    y > p.getStartX() && y < p.getStartX() + bounds.height()) {
                                Point point = new Point();
                                point.y = (int) (y - p.getStartX());
                                point.x = (int) (x - viewLocationX);
                                onDanmakuClick(view, point);
                                return true;
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // A miss, or an exception during the search, reports a click with a null view and
                // point. onDown returns true on every path, so the detector keeps the gesture.
                onDanmakuClick(null, null);
                return true;

            }
        },handler);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A true result from the detector ends dispatch here, before children or onTouchEvent see
        // the event.
        if(gestureDetector.onTouchEvent(ev))return true;
        return super.dispatchTouchEvent(ev);
    }


    public abstract DanmakuConfig getDanmakuConfig();
    public abstract BaseDanmakuViewBuilder getDanmakuBuilder();
    public abstract void onDanmakuClick(IDanmakuView danmakuView,Point p);

    public abstract void layoutPaths(List<DanmakuPath> paths,Rect bounds);


    public int getCurrentDanmakuGroupId() {
        return danmakuGroupId;
    }
    /**
     * 设置当前章节弹幕组编号
     * @param currentdanmakuGroupId
     */
    public void setCurrentDanmakuGroupId(int currentdanmakuGroupId) {
        this.danmakuGroupId = currentdanmakuGroupId;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Consumes every message without acting on it.
        return true;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks the parent not to intercept touches, so taps reach the gesture detector.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Caps each dimension at the screen size while keeping the mode; for example, 1200 on a
        // 1080-wide screen becomes 1080.
        int width = Math.min(measureWidth, CommonConstant.screenWidth);
        int height = Math.min(measureHeight, CommonConstant.screenHeight);
        width = MeasureSpec.makeMeasureSpec(width, measureWidthMode);
        height = MeasureSpec.makeMeasureSpec(height, measureHeightMode);
        super.onMeasure(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Lays out again only on a real size change or when bounds was never set. paths is emptied
        // first so layoutPaths starts from nothing.
        if (oldh != h || w != oldw || bounds.isEmpty()||bounds.width()!=w||bounds.height()!=h) {
            paths.clear();
            bounds.set(0, 0, Math.min(getMeasuredWidth(), CommonConstant.screenWidth), Math.min(getMeasuredHeight(), CommonConstant.screenHeight));
            layoutPaths(paths, bounds);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(gestureDetector.onTouchEvent(event))return true;
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Clears before marking ready, so the render loop's first frame starts from a transparent
        // surface.
        clearSurface();
        surfaceReady.set(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady.set(false);
    }

    private class RenderImpl implements Runnable{
        BaseDanmakuSurfaceViewContainer view;
        /**
         * Stops this runnable on its own, independent of the container's running flag.
         */
        AtomicBoolean cancelled;



        @Override
        public void run() {
            // Runs until the container stops running, the thread is interrupted or this run is
            // cancelled.
            while (view.running.get() && !Thread.interrupted()&&!cancelled.get()) {
                if(view.surfaceReady.get()){
                    synchronized (view.drawLock){
                        renderFrame();
                    }
                }else {
                    try {
                        // When the surface is not ready, waits one track-count interval in
                        // milliseconds before checking again.
                        Thread.sleep(view.config.getTrackCount());
                    }catch (Exception e){e.printStackTrace();}
                }
            }
            // Wipes the surface once the loop exits, so no stale danmaku remain on screen.
            view.clearSurface();
        }


        private void renderFrame(){
            view.updateFrameTime();
            Canvas canvas=null;
            try {
                canvas = view.getHolder().lockCanvas();
                // lockCanvas returns null when the surface cannot be locked; the frame is skipped
                // and there is nothing to unlock.
                if(canvas==null){
                    return;
                }
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                view.drawnCount = 0;
                for (int i = 0, size = view.paths.size(); i < size; i++) {
                    DanmakuPath path = view.paths.get(i);
                    if (path.draw(canvas, view.config,(int)view.frameInterval, view.getCurrentDanmakuGroupId())) {
                        view.drawnCount++;
                    }
                }
                //if no item has drawn
                if (view.drawnCount == 0 && view.getDanmakuConfig() != null && view.getDanmakuConfig().getRenderListener() != null) {
                    view.getDanmakuConfig().getRenderListener().onNothingDrawn();
                }
                // Sleeps out the rest of the target frame time while still holding the canvas: a
                // track count of 16 with an interval of 10 sleeps 6 ms, and an interval of 20
                // sleeps 0.
                long sleepTime = Math.max(view.config.getTrackCount() - view.frameInterval, 0);
                Thread.sleep(sleepTime);
            }catch (InterruptedException e){
                // Restores the interrupt flag so Thread.interrupted() in the loop condition ends
                // the loop.
                Thread.currentThread().interrupt();
            }catch (Exception e){
                // 出错时记录错误并释放画布
                e.printStackTrace();
            }finally {
                // Posted in finally so the surface is unlocked even when drawing throws.
                if(canvas!=null)
                try {
                    view.getHolder().unlockCanvasAndPost(canvas);
                }catch (Exception e){e.printStackTrace();}
            }
        }
    }
}
