/*
 * Collects download task updates in a lock-free queue and hands them to one progress callback from
 * a daemon timer thread. Producers call postTaskUpdate from any thread. Every 500 ms the delivery
 * task calls pollTask, which takes the head and drops queued updates with the same package name.
 * The single instance is created lazily through the holder class, and its constructor starts the
 * timer.
 */
package com.qq.reader.component.gamedownload.message;

import com.qq.reader.component.gamedownload.cservice.DownloadTask4Game;

import java.util.Iterator;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadMessage4Game implements IDownloadMessage {

    ConcurrentLinkedQueue<DownloadTask4Game> taskQueue = new ConcurrentLinkedQueue<>();

    IProgressCallBack progressCallBack;

    public void postTaskUpdate(DownloadTask4Game task) {
        taskQueue.add(task);
    }

    /**
     * 取出队首任务，并移除队列中同包名的任务，返回最后一个同包名的任务
     */
    public DownloadTask4Game pollTask() {
        // The iterator is taken before poll and then walked to remove entries whose package name
        // equals the head's. The last match found is returned in place of the head, so the
        // callback gets the last queued update for that package.
        Iterator<DownloadTask4Game> iterator = taskQueue.iterator();
        DownloadTask4Game task = taskQueue.poll();
        DownloadTask4Game sameTask = null;
        while (iterator.hasNext()) {
            DownloadTask4Game t = iterator.next();
            if (Objects.equals(t.getPackageName(), task.getPackageName())) {
                iterator.remove();
                sameTask = t;
            }
        }
        if (sameTask == null) {
            return task;
        }
        return sameTask;
    }




    public static DownloadMessage4Game getInstance() {
        return Holder.instance;
    }


    private static class Holder {
        private final static DownloadMessage4Game instance = new DownloadMessage4Game();
    }

    private DownloadMessage4Game() {
        startDelivery();
    }

    public void setProgressCallBack(IProgressCallBack progressCallBack) {
        this.progressCallBack = progressCallBack;
    }

    /** Hands the queued updates to the progress callback every 500 ms, on a timer thread. */
    private void startDelivery() {
        DownloadProgressDeliveryTask delivery = new DownloadProgressDeliveryTask();
        delivery.owner = this;
        new Timer("DownloadMessage4Game", true).schedule(delivery, 500L, 500L);
    }

}
