/*
 * Manages one lane of moving bullet-comment views, drawn each frame through a synchronized draw.
 * Each pass shifts every view's bounds by the lane offset and draws the view. It also tracks a
 * leading view, which is recycled once it has left the lane, and a trailing view, whose distance
 * from the entry edge decides when to ask the controller for another comment. The sign of offset
 * sets the direction: positive checks left edges against the right side, negative checks right
 * edges against zero. The scheduling flag allows one outstanding request at a time. draw sets it,
 * and it is cleared by addView, by release, or at once when dispatch returns false.
 */
package com.qq.reader.module.danmaku.engin;

import android.graphics.Canvas;

import androidx.annotation.Nullable;

import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.viewmoduel.IDanmakuView;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 弹幕路径，管理本路径中弹幕的绘制与回收。
 */
public class DanmakuPath {

    /**
     * True while a request to the controller is outstanding; draw claims it with getAndSet, so
     * only one draw pass can dispatch at a time.
     */
    private final AtomicBoolean scheduling = new AtomicBoolean(false);
    /**
     * LinkedList is not synchronized; the two synchronized methods, addView and draw, guard it
     * here, while getViews hands out the live queue.
     */
    private final Queue<IDanmakuView> views;
    /**
     * The distance the trailing view must travel from the entry edge before another comment is
     * requested.
     */
    private int threshold = 300;
    private int width;
    private int offset;
    private int startX;
    private int pathId;
    private IDanmakuController controller;
    private LocatedDanmaku leading = new LocatedDanmaku();
    private LocatedDanmaku trailing = new LocatedDanmaku();


    /**
     * Builds the lane without a controller; setController must be called before the first draw,
     * which calls into it.
     */
    public DanmakuPath(int pathId, int startX, int offset, int width) {
        views = new LinkedList<>();
        this.startX = startX;
        this.offset = offset;
        this.width = width;
        this.pathId = pathId;
    }

    /**
     * 将弹幕添加到路径的弹幕队列中，同时解除路径的调度状态，允许获取其他的弹幕进行填充。
     *
     * @param view 要添加的弹幕，可为空
     */
    public synchronized void addView(@Nullable IDanmakuView view) {
        if (view != null) {
            views.offer(view);
        }
        release();
    }

    public Queue<IDanmakuView> getViews() {
        return views;
    }

    public int getPathId() {
        return pathId;
    }

    public int getWidth() {
        return width;
    }

    public int getStartX() {
        return startX;
    }

    /**
     * Paths with the same pathId are equal, which matches hashCode returning pathId.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DanmakuPath) {
            return pathId == ((DanmakuPath) o).pathId;
        }
        return super.equals(o);
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Also called by the controller when a queued or failed task for this path is dropped.
     */
    public void release() {
        scheduling.set(false);
    }

    /**
     * 绘制路径中的弹幕。
     * 通过弹幕之间的坐标值大小找出前列弹幕和末尾弹幕，回收已离开的前列弹幕，
     * 并在需要时向控制器请求新的弹幕进行填充。
     *
     * @param canvas 绘制区域
     * @param config 弹幕配置
     * @return config 为空或请求新弹幕失败时返回 false
     */
    public synchronized boolean draw(Canvas canvas, DanmakuConfig config, int width, int trackCount) {
        // The width parameter is used to compute and draw positions; the leave checks further down
        // use the lane's own width field.
        if (config == null) {
            return false;
        }
        leading.clear();
        trailing.clear();
        int[] preBound = null;
        // 不为空则开始进行绘画
        if (views.peek() != null) {
            for (IDanmakuView view : views) {
                if (view != null) {
                    // 获取弹幕的坐标，并减去路径偏移量
                    int[] bound = view.computePositions(width, config.getTrackCount());
                    bound[0] -= offset;
                    bound[1] -= offset;
                    // The first view becomes the reference bound, the leading view and the
                    // trailing view.
                    if (preBound == null) {
                        preBound = bound;
                    }
                    if (leading.isEmpty()) {
                        leading.bounds = bound;
                        leading.view = view;
                    }
                    if (trailing.isEmpty()) {
                        trailing.bounds = bound;
                        trailing.view = view;
                    }
                    // 通过弹幕滚动的方向和位移坐标判断
                    // 现在展示的弹幕中那一条是最开始展示的弹幕以及最后是那一条弹幕
                    if (offset > 0) {
                        // A view whose left edge is below the reference becomes trailing and the
                        // new reference. Otherwise it is recorded as leading and the old reference
                        // is kept.
                        if (bound[0] < preBound[0]) {
                            // 左侧坐标更小的弹幕存放进末尾弹幕trailing 中
                            trailing.view = view;
                            trailing.bounds = bound;
                        } else {
                            leading.view = view;
                            leading.bounds = bound;
                            // 保留之前的参照坐标
                            bound = preBound;
                        }
                    } else {
                        // 右侧坐标更大的弹幕存放进末尾弹幕trailing 中
                        if (bound[1] > preBound[1]) {
                            trailing.view = view;
                            trailing.bounds = bound;
                        } else {
                            leading.view = view;
                            leading.bounds = bound;
                            bound = preBound;
                        }
                    }
                    if (config.getRenderListener() != null) {
                        config.getRenderListener().onDraw(view.getDanmaku());
                    }
                    view.draw2(canvas, startX, width, config.getTrackCount());
                    preBound = bound;
                }
            }
            // 未处于调度中时，检查是否需要回收弹幕或获取新的弹幕进行显示
            if (!scheduling.getAndSet(true)) {
                boolean needLoadData = false;
                if (offset > 0) {
                    // 前列弹幕是不是绘制完了，可以从队列中进行回收
                    if (!leading.isEmpty() && leading.bounds[0] >= this.width) {
                        views.remove(leading.view);
                        controller.recycleView(leading.view, this, config);
                    }
                    // 末尾弹幕离开足够距离时，获取新的弹幕进行填充
                    needLoadData = !trailing.isEmpty()
                            && trailing.bounds[0] > threshold && trailing.view.canShow();
                } else if (offset < 0) {
                    if (!leading.isEmpty() && leading.bounds[1] <= 0) {
                        views.remove(leading.view);
                        controller.recycleView(leading.view, this, config);
                    }
                    // Example: with a lane width of 1080 and a threshold of 300, a trailing right
                    // edge below 780 requests more.
                    needLoadData = !trailing.isEmpty()
                            && trailing.bounds[1] < this.width - threshold
                            && trailing.view.canShow();
                }
                if (needLoadData) {
                    boolean loadSuccess = controller.dispatch(this, config);
                    // On success the flag stays set until the worker's addView releases it.
                    scheduling.set(loadSuccess);
                    return loadSuccess;
                }
                scheduling.set(false);
            }
            return true;
        }
        // 路径中没有弹幕时，直接向控制器请求新的弹幕
        if (!scheduling.getAndSet(true)) {
            boolean result = controller.dispatch(this, config);
            scheduling.set(result);
            return result;
        }
        return true;
    }


    @Override
    public int hashCode() {
        return pathId;
    }

    public void setController(IDanmakuController controller) {
        this.controller = controller;
    }

    /**
     * 记录路径中的某条弹幕及其坐标。
     */
    private static final class LocatedDanmaku {
        /**
         * Bounds hold the view's left and right edges after the lane offset is subtracted.
         */
        IDanmakuView view;
        int[] bounds;

        private boolean isEmpty() {
            return view == null || bounds == null;
        }

        private void clear() {
            view = null;
            bounds = null;
        }
    }
}
