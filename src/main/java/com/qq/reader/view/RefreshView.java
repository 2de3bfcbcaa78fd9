/*
 * A pull-to-refresh container. It draws a content view shifted down by currentOffset, with a
 * header laid out just above it, so dragging down reveals the header. onInterceptTouchEvent takes
 * over a mostly vertical downward drag when the content reports it is at the top, and onTouchEvent
 * then moves by half the finger delta through moveBy, which reports progress to the
 * RefreshListener. On release the view either springs back to 0 or settles at the header height;
 * once settled, it runs a one-second background task and then springs back. Animation steps run as
 * Handler messages that repost themselves every 5 ms, and each step clears the others' pending
 * messages.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.hook.view.HookViewGroup;

public class RefreshView extends HookViewGroup {

    /**
     * 刷新提示动画View
     */
    private View headerView;

    /**
     * 刷新信息提示布局
     */
    private View refreshInfoView;

    private RefreshListener listener;

    /**
     * Supplies the content view and the at-top test; while it is null, onInterceptTouchEvent
     * claims every event.
     */
    private RefreshViewInfo refreshViewInfo;

    /**
     * headView 高
     */
    private int headHeight;

    /**
     * Message codes for the animation steps; the handler built in init maps each code to the step
     * method that reposts it.
     */
    private final int MSG_PULL_BACK = 101;
    private final int MSG_HOLD_REFRESH = 102;
    private final int MSG_TO_REFRESH = 103;
    private final int MSG_RESET = 100;
    private final int MSG_NONE = 99;

    private int pendingMessage = MSG_NONE;

    /**
     * 最大下拉距离
     */
    private int maxPullHeight = 0;

    /**
     * 当前滑动坐标
     */
    private int currentOffset = 0;

    /**
     * 回弹速度
     */
    private float speed = 2;

    /**
     * 控件是否处于释放状态
     */
    private boolean isIdle = true;

    /**
     * Last touch position, shared by onInterceptTouchEvent and onTouchEvent; intercept updates it
     * only on ACTION_DOWN, so the first intercepted move's delta is measured from the down point.
     */
    int lastTouchX = 0;

    int lastTouchY = 0;

    /**
     * 标记控件是否处于刷新状态
     */
    private boolean isRefreshing = false;

    /**
     * 上一帧时间，为0时按默认步长计算
     */
    private float lastTime = 0;

    public RefreshView(Context context) {
        super(context);
        init();
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private Handler handler;

    /**
     * 滑回初始位置
     */
    private void scrollBack() {
        float dt = 0;
        long now = System.currentTimeMillis();
        if (lastTime == 0) {
            dt = 5f;
        } else {
            dt = (now - lastTime) / 1000;
        }

        // With lastTime at 0 the step is -speed * 5 pixels; at density 2 the default speed of 4
        // gives -20 px every 5 ms.
        int offset = (int) (-speed * dt);
        // Reaching 0 ends the chain without reposting and stops the touch shifting in
        // dispatchTouchEvent.
        if (currentOffset == 0) {
            lastTime = 0;
            /** 释放锁 */
            isIdle = true;
            return;
        } else if (currentOffset + offset < 0) {
            // Clamps the last step so the offset lands exactly on 0: from 12 with a -20 step, the
            // offset becomes -12.
            offset = -currentOffset;
        }
        moveBy(offset);
        // Clearing every pending step before reposting keeps a single animation chain alive, so
        // two loops never drive currentOffset at once.
        handler.removeMessages(MSG_RESET);
        handler.removeMessages(MSG_PULL_BACK);
        handler.removeMessages(MSG_HOLD_REFRESH);
        handler.removeMessages(MSG_TO_REFRESH);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_PULL_BACK), 5);

    }

    /**
     * 停在Header位置
     */
    private void holdAtHeader() {
        // Without a header there is no height to settle at, so the view springs back instead.
        if (headerView == null) {
            isIdle = true;
            scrollBack();
            return;
        }
        float dt = 0;
        long now = System.currentTimeMillis();
        if (lastTime == 0) {
            dt = 5f;
        } else {
            dt = (now - lastTime) / 1000;
        }
        int offset = (int) (-speed * dt);
        // Arriving exactly on the header height starts the refresh: the listener is told first,
        // then isRefreshing is set before finishRefreshing, because that loop returns at once
        // while the flag is false, then the task whose completion springs back is started.
        if (currentOffset == headerView.getMeasuredHeight()) {
            // 刷新回调
            if (listener != null) {
                listener.onRefreshStart();
            }
            // 执行刷新操作
            isRefreshing = true;
            finishRefreshing();
            lastTime = 0;
            new RefreshingAsyncTask().execute();

            return;
        } else if (currentOffset + offset < headerView.getMeasuredHeight()) {
            // Clamps so the last step stops on the header height: with a header of 100, an offset
            // of 110 and a step of -20 the result would be 90, so the step becomes -10.
            offset = -currentOffset + headerView.getMeasuredHeight();
        }
        moveBy(offset);
        handler.removeMessages(MSG_PULL_BACK);
        handler.removeMessages(MSG_HOLD_REFRESH);
        handler.removeMessages(MSG_TO_REFRESH);
        handler.removeMessages(MSG_RESET);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_HOLD_REFRESH), 5);
    }

    /**
     * 刷新期间持续重绘
     */
    private void finishRefreshing() {
        // Keeps redrawing every 5 ms while isRefreshing is true; the loop ends once onPostExecute
        // clears the flag, and scrollBack also removes any pending MSG_RESET.
        if(isRefreshing == false){
        	return;
        }
        invalidate();
        handler.removeMessages(MSG_PULL_BACK);
        handler.removeMessages(MSG_HOLD_REFRESH);
        handler.removeMessages(MSG_TO_REFRESH);
        handler.removeMessages(MSG_RESET);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_RESET), 5);
    }

    /**
     * 处理手指释放的操作
     */
    private void onRelease() {
        // isIdle stays false until scrollBack reaches 0, so dispatchTouchEvent shifts touches for
        // the whole settle, refresh and spring-back sequence.
        isIdle = false;
        updateMaxPullHeight();
        // Requires headerView; a pull of at least the header height leads to a refresh, and
        // anything shorter springs back.
        if (currentOffset >= headerView.getMeasuredHeight()) {
            holdAtHeader();
        } else {
            scrollBack();
        }
    }

    private void init() {
        // The base step scales with screen density, so each tick covers the same physical distance
        // on different screens.
        speed = 2 * getResources().getDisplayMetrics().density;

        getContext();
        try {
            // Both Exception and Throwable are caught so that this step cannot stop construction.
            if (isHardwareAccelerated()) {
                setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The no-argument Handler binds to the Looper of the constructing thread, so every
        // animation step runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Logger.d("RefreshView", "handleMessage " + msg.what);
                if (msg.what == MSG_PULL_BACK) {
                    scrollBack();
                } else if (msg.what == MSG_HOLD_REFRESH) {
                    holdAtHeader();
                } else if (msg.what == MSG_TO_REFRESH) {
                    scrollToRefresh();
                } else if (msg.what == MSG_RESET) {
                    finishRefreshing();
                }
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 按偏移量移动
     *
     * @param offset
     */
    private void moveBy(int offset) {
        // 判断设否刚开始
        if (currentOffset == 0 && offset > 0) {

            // Leaving 0 in the downward direction counts as the start of a pull.
            notifyPullStart();
        }

        // 不超过最大下拉高度
        if (currentOffset + offset > maxPullHeight) {
            // maxPullHeight starts at 0 and is set on an intercepted ACTION_DOWN or on release;
            // for example, with a max of 230, an offset of 220 and a step of 30, the step becomes
            // 10.
            offset = maxPullHeight - currentOffset;
        }
        // 通知滑动进度
        if (offset >= 0) {
            // Percent uses the offset before this move, relative to the header height, so 1.0
            // means the header is fully shown and values reach about 2.3 at the cap.
            notifyPullDown((float) currentOffset/headerView.getMeasuredHeight());
        } else {

            notifyPullUp((float) currentOffset/headerView.getMeasuredHeight());

        }

        // At the cap only shrinking is applied and at 0 only growing; in between the step is
        // applied and floored at 0.
        if (currentOffset >= maxPullHeight) {
            // 当高度为最大状态，只允许缩小
            if (offset < 0) {
                currentOffset = Math.max(0, currentOffset + offset);
            }
        } else if (currentOffset <= 0) {
            // 高度为最小状态，只允许放大
            if (offset > 0) {
                currentOffset += offset;
            }
        } else {
            // 默认状态直接放大
            currentOffset = Math.max(0, currentOffset + offset);
        }
        // Fires whenever an upward step leaves the offset at 0, including steps taken while it
        // already rests at 0.
        if (currentOffset == 0 && offset < 0) {
           
            notifyReset();
        }

        invalidate();
    }

    /**
     * 滑动到Header位置后按释放处理
     */
    private void scrollToRefresh() {
        float dt = 0;
        long now = System.currentTimeMillis();
        if (lastTime == 0) {
            dt = 5f;
        } else {
            dt = (now - lastTime) / 1000;
        }
        int offset = (int) (speed * dt);
        if (currentOffset == headerView.getMeasuredHeight()) {
            lastTime = 0;
            onRelease();
            return;
        } else if (currentOffset + offset > headerView.getMeasuredHeight()) {
            offset = headerView.getMeasuredHeight() - currentOffset;
        }
        moveBy(offset);
        handler.removeMessages(MSG_RESET);
        handler.removeMessages(MSG_PULL_BACK);
        handler.removeMessages(MSG_HOLD_REFRESH);
        handler.removeMessages(MSG_TO_REFRESH);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TO_REFRESH), 5);
    }

    /**
     * Each notify helper skips the callback when no listener is set.
     */
    private void notifyPullStart() {
        if (listener != null) {
            listener.onPullStart();
        }
    }

    private void notifyPullDown(float percent) {
        if (listener != null) {
            listener.onPullDown(percent);
        }
    }

    private void notifyPullUp(float percent) {
        if (listener != null) {
            listener.onPullUp(percent);
        }
    }

    private void notifyReset() {
        if (listener != null) {
            listener.onReset();
        }
    }

    private void notifyRefreshing() {
        if (listener != null) {
            listener.onRefreshing();
        }
    }

    /**
     * 执行携带刷新任务
     */
    private class RefreshingAsyncTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Runs on a background thread, so onRefreshing is called off the UI thread; the fixed
         * one-second sleep sets how long the header stays at rest.
         */
        @Override
        protected Void doInBackground(Void... params) {

            notifyRefreshing();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread; clearing the flag ends the finishRefreshing loop before the
            // spring back from the header height.
            isRefreshing = false;
            scrollBack();
        }
    }

    /**
     * 更新最大滑动距离
     */
    private void updateMaxPullHeight() {
        // The cap is about 2.3 header heights: 100 * 3 = 300, divided by 1.3 gives 230.77,
        // truncated to 230.
        maxPullHeight = (int) (headerView.getMeasuredHeight() * 3 / 1.3f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // While not idle, children are drawn shifted down by currentOffset, so events are shifted
        // up by the same amount to hit them where they appear.
        if (!isIdle) {
            ev.offsetLocation(0, -currentOffset);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a header there is nothing to pull, so default handling applies.
        if (headerView == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving the finger delta adds drag resistance: a 40 px finger move changes the
                // offset by 20.
                moveBy((y - lastTouchY) / 2);
                lastTouchX = x;
                lastTouchY = y;
                break;
            // Cancel is handled like lifting the finger, so an interrupted drag still settles or
            // springs back.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                lastTouchX = 0;
                lastTouchY = 0;
                onRelease();
                break;
        }

        // Returning true keeps the rest of the gesture arriving here.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (refreshViewInfo == null) {
            lastTouchX = x;
            lastTouchY = y;
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                if (headerView != null) {
                    updateMaxPullHeight();
                }
                // Letting the down through gives children the start of the gesture; the cap is
                // refreshed so a later pull can grow.
                return false;
            case MotionEvent.ACTION_MOVE:
                // 处于顶部且向下竖向滑动时拦截，已下拉时向上滑动也拦截
                if (refreshViewInfo.isAtTop()
                        && Math.abs(y - lastTouchY) > Math.abs(x - lastTouchX)
                        && y - lastTouchY > 0) {

                    return true;

                } else if (currentOffset != 0 && y - lastTouchY < 0) {
                    return true;
                }

                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        // 确定顶部刷新动画的高度
        if (headerView != null) {
            // Adding size and mode builds the spec as MeasureSpec.makeMeasureSpec does for
            // in-range sizes; the header gets the full width and exactly headHeight.
            int widthSpec = selfWidth + MeasureSpec.EXACTLY;
            int heightSpec = headHeight + MeasureSpec.EXACTLY;
            measureChild(headerView, widthSpec, heightSpec);
        }
        if (refreshInfoView != null) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // The info view is measured with the parent's own size and mode.
            int widthSpec = selfWidth + widthMode;
            int heightSpec = selfHeight + heightMode;
            measureChild(refreshInfoView, widthSpec, heightSpec);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (headerView != null) {
            int headH = headerView.getMeasuredHeight();
            // The header sits just above the top edge and stays hidden until the translation in
            // dispatchDraw pulls it into view.
            headerView.layout(0, -headH, r - l, 0);
        }
        if (refreshInfoView != null) {
            refreshInfoView.layout(0, 0, r - l, refreshInfoView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        long drawingTime = getDrawingTime();
        canvas.save();
        // Both children move together by currentOffset; the header is drawn after the content, so
        // it lies on top where they overlap.
        canvas.translate(0, currentOffset);

        if (refreshInfoView != null) {
            drawChild(canvas, refreshInfoView, drawingTime);
        }

        if (headerView != null) {
            drawChild(canvas, headerView, drawingTime);

        }
        canvas.restore();
    }

    /**
     * Read in onMeasure, so a new value takes effect on the next measure pass.
     */
    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The argument is dereferenced at once; its view is added as a child and a layout pass is
     * requested.
     */
    public void setRefreshView(RefreshViewInfo viewInfo) {
        refreshViewInfo = viewInfo;

        refreshInfoView = refreshViewInfo.getView();
        if (refreshInfoView != null) {
            addView(refreshInfoView);
            requestLayout();
        }
    }

    /**
     * Replaces the density-based default; each 5 ms step then moves speed * 5 pixels.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Implemented by the host content: isAtTop gates interception of a downward drag, and getView
     * supplies the content child.
     */
    public interface RefreshViewInfo {
        /** 内容是否处于顶部 */
        boolean isAtTop();

        View getView();
    }

    /**
     * percent in onPullDown and onPullUp is the offset divided by the header height; onReset fires
     * on an upward step that ends at 0, onRefreshStart on reaching the header height, and
     * onRefreshing runs on the background task's thread.
     */
    public interface RefreshListener {
        /** 下拉开始 */
        void onPullStart();

        /** 下拉中 */
        void onPullDown(float percent);

        /** 回弹中 */
        void onPullUp(float percent);

        /**
         * 重置
         */
        void onReset();

        /**
         * 开始刷新函数
         */
        void onRefreshStart();

        /**
         * 刷新执行函数
         */
        void onRefreshing();
    }

}
