/*
 * Schedules bullet comments onto drawing paths through a background worker thread, which starts as
 * soon as the controller is built. A path whose trailing comment has moved far enough calls
 * dispatch, which takes the head of the pending list and queues a task array of comment, path and
 * config. The worker takes each task and reuses a pooled view of the same type, or builds a new
 * one. It then measures and pre-draws the view and hands it to the path's addView, which also
 * clears the path's scheduling flag. recycleView returns finished views to the pool and, where the
 * recycle rules allow, puts their comment back into pending. cancel stops the worker and empties
 * the task queue.
 */
package com.qq.reader.module.danmaku.engin;

import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.BaseDanmakuViewBuilder;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.viewmoduel.CommonDanmakuCanvasView;
import com.qq.reader.module.danmaku.viewmoduel.IDanmakuView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 主要用于弹幕的控制调度
 */
public class DanmakuController implements IDanmakuController, DanmakuSwitcher {
    // 待预绘制的弹幕队列
    protected List<Danmaku> pending = Collections.synchronizedList(new ArrayList<Danmaku>());
    // 存放待预绘制的任务
    protected ArrayBlockingQueue<Object[]> taskQueue = new ArrayBlockingQueue<>(500);
    /**
     * Spent task arrays; dispatch refills one before allocating a new one, and the worker returns
     * an array here only after its view was added to a path.
     */
    protected Queue<Object[]> recycledTasks = new ConcurrentLinkedQueue<>();
    // 回收的弹幕控件，供复用
    protected final Queue<IDanmakuView> recycledViews = new ConcurrentLinkedQueue<>();
    private Thread worker;
    private PrepareRunnable prepareRunnable;
    private BaseDanmakuViewBuilder viewBuilder;

    /**
     * Starts the worker thread at once, so dispatch may be called as soon as the constructor
     * returns.
     */
    public DanmakuController(BaseDanmakuViewBuilder builder) {
        this.viewBuilder = builder;
        if (builder == null) {
            // A null builder falls back to a canvas view sized from the path's offset and width.
            viewBuilder = new BaseDanmakuViewBuilder() {
                @Override
                public IDanmakuView buildView(Danmaku danmaku, DanmakuPath path, DanmakuConfig config) {
                    return new CommonDanmakuCanvasView(danmaku, path.getOffset(), path.getWidth(), config);
                }
            };
        }
        prepareRunnable = new PrepareRunnable();
        prepareRunnable.controller = this;
        worker = new Thread(prepareRunnable);
        worker.start();
    }

    /**
     * 清除队列中所有弹幕和路径信息
     */
    private void drainTasks() {
        // Every path still waiting in the queue is released, so its scheduling flag is cleared and
        // its next draw can dispatch again.
        Iterator<Object[]> iterator = taskQueue.iterator();
        while (iterator.hasNext()) {
            Object[] objects = iterator.next();
            ((DanmakuPath) objects[1]).release();
            iterator.remove();
        }
    }

    @Override
    public void recycleView(IDanmakuView view, DanmakuPath path, DanmakuConfig config) {
        // The view always goes back to the pool. The comment is re-queued at the end of pending
        // only when a config with recycle rules accepts it, and is discarded otherwise.
        Danmaku danmaku = view.getDanmaku();
        if (danmaku != null && config != null && config.getRecycleRules() != null && config.getRecycleRules().shouldRecycle(danmaku)) {
            // 满足规则的弹幕重新放回待处理队列，继续绘制
            pending.add(danmaku);
        } else if (danmaku != null) {
            danmaku.discard();
        }
        // The view is reset before it is offered, because the worker may take it from the pool as
        // soon as it is queued.
        view.recycle();
        recycledViews.offer(view);
        // The listener is told even when the view held no comment, and it then receives null.
        if (config != null && config.getRenderListener() != null) {
            config.getRenderListener().onDanmakuRemoved(danmaku);
        }
    }

    /**
     * 弹幕控制器弹幕调用
     *
     * @param path 路径
     * @return 处理结果
     */
    @Override
    public boolean dispatch(DanmakuPath path, DanmakuConfig config) {
        // 若不存在待处理弹幕
        if (pending.isEmpty()) {
            // DanmakuPath stores this result as its scheduling flag, so false lets it ask again on
            // its next draw.
            return false;
        }
        // 获取一条待处理弹幕。存放进待绘制队列中
        Danmaku danmaku = pending.remove(0);
        // Each task array holds comment, path and config in slots 0, 1 and 2, which is the order
        // the worker casts them back.
        Object[] task = recycledTasks.poll();
        if (task == null) {
            task = new Object[]{danmaku, path, config};
        } else {
            // 复用
            task[0] = danmaku;
            task[1] = path;
            task[2] = config;
        }
        // Displayed fires when the task is queued, before any view has been built for it.
        if (config != null && config.getRenderListener() != null) {
            config.getRenderListener().onDanmakuDisplayed(danmaku);
        }
        // offer does not block the drawing caller; the queue holds at most 500 tasks.
        taskQueue.offer(task);
        return true;
    }


    /**
     * The flag ends the loop at its next check, the interrupt wakes the worker out of a blocking
     * take, and the drain releases paths still waiting.
     */
    public void cancel() {
        if (prepareRunnable != null) {
            prepareRunnable.cancelled = true;
        }
        if (worker != null) {
            worker.interrupt();
        }
        drainTasks();
    }

    /**
     * 弹幕预绘制构建器。
     * 负责从待处理队列中取出弹幕信息通过提供的预绘制构建者进行弹幕绘制构造。
     * 最终添加进路径进行绘制。
     */
    private class PrepareRunnable implements Runnable {

        DanmakuController controller;
        private boolean cancelled;

        @Override
        public void run() {
            // Each pass handles one task; every failing path through it releases the task's path
            // in the finally block.
            while (!Thread.interrupted() && !cancelled) {
                Object[] objects = null;
                IDanmakuView view = null;
                DanmakuPath path = null;
                boolean success = false;
                try {
                    // 不断从DanmakuController的待处理任务队列中取出任务。该方法中会发生阻塞
                    objects = controller.taskQueue.take();
                    Danmaku danmaku = (Danmaku) objects[0];
                    path = (DanmakuPath) objects[1];
                    DanmakuConfig config = (DanmakuConfig) objects[2];
                    // 从回收的弹幕控件中取出类型相同的控件
                    if (!controller.recycledViews.isEmpty()) {
                        // The first pooled view whose type equals the comment's type is reset to
                        // this path's offset and width and reused.
                        for (IDanmakuView recycledView : controller.recycledViews) {
                            if (recycledView.getViewType() == danmaku.getType()) {
                                view = recycledView;
                                // 复用弹幕并重置大小
                                view.reset(danmaku, path.getOffset(), path.getWidth());
                                break;
                            }
                        }
                        // 从库中删除已使用的弹幕
                        if (view != null) {
                            controller.recycledViews.remove(view);
                        }
                    }
                    // 库中不存在可以复用的弹幕，则进行弹幕View的创建
                    if (view == null) {
                        // Reached when no pooled view matches; a null result still reaches
                        // addView, which then only releases the path.
                        view = controller.viewBuilder.buildView(danmaku, path, config);
                    }
                    if (view != null) {
                        // 弹幕预绘制
                        view.measure();
                        if (config != null) {
                            if (config.getRenderListener() != null) {
                                config.getRenderListener().onDanmakuPrepared(danmaku);
                            }
                            // The pre-draw passes a null canvas and the config's track count.
                            view.draw2(null, 0, config.getTrackCount(),
                                    config.getTrackCount());
                        }

                    }
                    // A task that is cancelled after its view is built is dropped; success stays
                    // false, so the finally block releases the path.
                    if (cancelled || Thread.interrupted()) {
                        continue;
                    }
                    // Set before addView because addView releases the path itself, so the finally
                    // block must not release it a second time.
                    success = true;
                    path.addView(view);
                    controller.recycledTasks.offer(objects);
                } catch (InterruptedException e) {
                    // 被中断时清空待处理任务
                    controller.drainTasks();
                } catch (Exception e) {
                } finally {
                    // Covers thrown exceptions as well, so a failed task never leaves its path
                    // stuck in the scheduling state.
                    if (path != null && !success) {
                        path.release();
                    }
                }
            }
        }
    }

}
