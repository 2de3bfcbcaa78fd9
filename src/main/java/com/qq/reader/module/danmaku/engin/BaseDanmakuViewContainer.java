/*
 * Base View for danmaku drawn in onDraw. Construction builds the controller from the subclass's
 * builder, loads its config and sets up tap hit-testing in the gesture detector's onDown. Each
 * onDraw measures the time since the last draw into frameInterval and hands the canvas to the
 * subclass's drawDanmaku. A size change clears paths and lets the subclass lay them out again.
 * Subclasses share running, paint, handler, controller, config, paths and frameInterval.
 */
package com.qq.reader.module.danmaku.engin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.qq.reader.module.danmaku.provider.BaseDanmakuViewBuilder;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.viewmoduel.IDanmakuView;
import com.qq.reader.statistics.hook.view.HookView;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public abstract class    BaseDanmakuViewContainer extends HookView implements Handler.Callback,IDanmakuContainer,DanmakuSwitcher {
    public static final String TAG= BaseDanmakuViewContainer.class.getSimpleName();

    /**
     * Lowered by subclasses when they stop.
     */
    protected boolean running=false;

    /**
     * Given to the hardware layer and reused by subclasses when drawing bitmaps.
     */
    protected Paint paint=new Paint();

    private Rect bounds;
    /**
     * Main-thread handler with this view as its callback. It also drives the gesture detector, and
     * subclasses override handleMessage to act on its messages.
     */
    protected Handler handler=new Handler(Looper.getMainLooper(),this);

    protected DanmakuController controller;
    protected DanmakuConfig config;
    protected List<DanmakuPath> paths;
    /**
     * Milliseconds passed to each path's draw; onDraw sets it to at least the config's track
     * count.
     */
    protected int frameInterval;
    private long lastDrawTime;
    private GestureDetector gestureDetector;
    private int danmakuGroupId;

    public BaseDanmakuViewContainer(Context context) {
        super(context);
        init(context);
    }

    public BaseDanmakuViewContainer(Context context,
                                    @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseDanmakuViewContainer(Context context,
                                    @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Hardware layer, with the shared paint applied when the layer is composited.
        setLayerType(LAYER_TYPE_HARDWARE,paint);
        paths=new ArrayList<>();
        paint.setTextSize(30);
        bounds=new Rect();
        // getDanmakuBuilder and getDanmakuConfig run from the constructor, before any subclass
        // field initializers, so implementations must not depend on those fields; a null config
        // aborts construction.
        controller=new DanmakuController(getDanmakuBuilder());
        config=getDanmakuConfig();
        setClickable(true);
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
                        // getStartX serves as the row's top y; taps above it skip this path.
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
                        // Row height is taken from the first queued view.
                        float maxHeight = views.peek().getBounds().height();
                        //不处于当前弹幕path
                        if (y < p.getStartX() || y > (int) (p.getStartX() + maxHeight)) {
                            continue;
                        }
                        for (IDanmakuView view : views) {
                            RectF bounds = view.getBounds();
                            float viewLocationX = view.getLocationProvider().getLocationX();
                            // Strict comparisons, so a tap exactly on an edge misses. The reported
                            // point is relative to the view; for example, startX 100, location 50
                            // and a tap at (80, 120) give (30, 20).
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
                // No hit, or an exception while searching, reports a click with a null view and
                // point; onDown returns true either way.
                onDanmakuClick(null, null);
                return true;

            }
        },handler);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(gestureDetector.onTouchEvent(ev))return true;
        return super.dispatchTouchEvent(ev);
    }

    public abstract DanmakuConfig getDanmakuConfig();
    public abstract BaseDanmakuViewBuilder getDanmakuBuilder();
    public abstract void onDanmakuClick(IDanmakuView danmakuView,Point p);
    protected abstract void drawDanmaku(Canvas canvas);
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
        // Every message counts as handled; subclasses add their own cases.
        return true;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first draw gives 0, and later draws measure from the end of the previous draw. The
        // result is raised to the track count: with 16, a 10 ms gap becomes 16 while 40 stays 40.
        frameInterval=lastDrawTime==0?0:(int)(System.currentTimeMillis()-lastDrawTime);
        if(config!=null&&frameInterval<config.getTrackCount()){
            frameInterval=config.getTrackCount();
        }
        drawDanmaku(canvas);
        // Taken after drawDanmaku returns, so the time spent drawing is not counted in the next
        // interval.
        lastDrawTime=System.currentTimeMillis();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Lays out again only on a real size change or unset bounds, using the full new size
        // without the screen cap the SurfaceView variant applies.
        if (oldh != h || w != oldw || bounds.isEmpty()||bounds.width()!=w||bounds.height()!=h) {
            paths.clear();
            bounds.set(0, 0, w, h);
            layoutPaths(paths, bounds);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees the event first; when it handles the event, the view's own
        // click handling is skipped.
        if(gestureDetector.onTouchEvent(event))return true;
        return super.onTouchEvent(event);
    }
}
