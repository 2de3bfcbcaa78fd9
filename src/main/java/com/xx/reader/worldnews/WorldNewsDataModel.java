/*
 * Runs a feed of broadcast entries on its own HandlerThread, driven by three message codes.
 * Message 2 polls the cloud service every 10 minutes: it purges rows older than 48 hours, asks
 * only for entries newer than the newest stored one, stores them, and takes the interval and count
 * from the returned config. Message 1 repeats every dispatchInterval and hands up to count unshown
 * entries to the dispatcher, 10 seconds apart, marking each one shown as it goes. Message 3 is a
 * single retry 5 seconds after the dispatcher reports it is not dispatching. startPolling and
 * startDispatch begin the two loops, and stopDispatch ends only the dispatch loop.
 */
package com.xx.reader.worldnews;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.List;

/**
 * <p>Note:全球播报对外暴露的调用类。
 * 后端数据拉取、缓存、更新配置，全球播报的展示策略和分发动作都由此类处理。
 * </p>
 */

public class WorldNewsDataModel<T extends BaseWorldNewsEntity> implements Handler.Callback {

    private final HandlerThread thread = new HandlerThread("world_news_handler");

    /**
     * Set when each entry is dispatched. startDispatch reads it so a restart waits out the
     * remainder of the interval. A value of 0 means the next start is immediate.
     */
    private long lastDispatchTime = 0;

    /**
     * Milliseconds between dispatch rounds, 600,000 by default. A poll that returns a config with
     * an interval above 0 replaces it.
     */
    private int dispatchInterval = 1000 * 60 * 10;

    /**
     * The maximum number of entries per dispatch round, passed to queryByType as the row limit.
     * setCount keeps it at 1 or more.
     */
    private int count = 1;

    /**
     * create_time of the newest stored entry, refreshed at each poll. When the table is empty it
     * keeps its previous value.
     */
    private long lastQueryTime = 0;

    private IWorldNewsDispatcher<T> dispatcher;

    private Handler handler;

    private CloudService<CloudDataCompose<T>> service;

    IWorldNewsDao<T> dao;

    private NewsConfig config;

    public WorldNewsDataModel(CloudService<CloudDataCompose<T>> cloudService, IWorldNewsDao<T> worldNewsDao) {
        this.service = cloudService;
        this.dao = worldNewsDao;
        // The thread must be started before getLooper, which does not return a looper for a thread
        // that has not started.
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    private void dispatchWorldNews() {
        Logger.info("WorldNewsDataModel", "dispatchWorldNews invoked.");
        if (dispatcher == null) {
            Logger.warn("WorldNewsDataModel", "dispatchWorldNews failed.dispatcher");
            return;
        }
        // 判断策略，没通过则返回。
        final DisplayStrategy displayStrategy1 = dispatcher.getDisplayStrategy();
        if (displayStrategy1 == null || !displayStrategy1.shouldDisplay() || dao == null) {
            Logger.warn("WorldNewsDataModel", "dispatchWorldNews failed.");
            return;
        }
        // Clearing any pending retry first means at most one message 3 is queued at a time.
        handler.removeMessages(3);
        if (!dispatcher.isDispatching()) {
            Logger.warn("WorldNewsDataModel", "dispatchWorldNews failed. window not focused.");
            handler.sendEmptyMessageDelayed(3, 1000 * 5);
            return;
        }
        // 查询未展示过的播报数据，每条间隔10秒依次分发
        final List<T> worldNewsCloudEntities = dao.queryByType(count);
        if (worldNewsCloudEntities == null || worldNewsCloudEntities.size() == 0) {
            Logger.warn("WorldNewsDataModel", "dispatchWorldNews worldNewsCloudEntities==null.");
            return;
        }
        Logger.info("WorldNewsDataModel", "worldNewsCloudEntities size." + worldNewsCloudEntities.size());
        long time = 0;
        for (int index = 0; index < worldNewsCloudEntities.size(); index++) {

            final T entity = worldNewsCloudEntities.get(index);

            if (entity == null) {
                continue;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastDispatchTime = System.currentTimeMillis();
                    dispatcher.dispatch(entity);
                    dao.countByUniqueId(entity.getId());
                }
            }, time);

            // Delays grow as 0, 10 s, 20 s and so on. With count 3 the entries go out at 0, 10 and
            // 20 seconds, and each is marked shown only when its runnable runs.
            time += 1000 * 10;

        }
    }

    private void pollWorldNews(final String cbid) {
        Logger.info("WorldNewsDataModel", "world news will be polling.");

        // 轮询拉取后端数据，增加数据库中数据，同时更新分发配置（间隔、条数）
        if (service == null) {
            Logger.warn("WorldNewsDataModel", "pollingWorldNews failed.");
            return;
        }

        if (dao != null) {
            // Purges rows older than 48 hours before reading the newest create_time, so a stale
            // row is not used as the polling bound.
            dao.count();
            T last = dao.getFirst();
            if (last != null) {
                lastQueryTime = last.getCreateTime();
                Logger.info("WorldNewsDataModel", "last query time " + lastQueryTime);
            }

        } else {
            Logger.warn("WorldNewsDataModel", "pollingWorldNews failed.");
            return;
        }

        this.service.request(cbid,
                String.valueOf(lastQueryTime + 1), new CloudService.TaskCallback<CloudDataCompose<T>>() {
                    @Override
                    public void onError(String error_code, String error_desc) {
                        Logger.warn("WorldNewsDataModel", "pollingWorldNews failed");
                    }

                    @Override
                    public void onSuccess(CloudDataCompose<T> worldNewsCloudDataCompose) {
                        if (worldNewsCloudDataCompose == null) {
                            Logger.warn("WorldNewsDataModel", "cloudService onSuccess failed.");
                            return;
                        }
                        List<T> worldNewsCloudEntities = worldNewsCloudDataCompose.getData();
                        if (worldNewsCloudEntities == null || worldNewsCloudEntities.size() <= 0) {
                            Logger.info("WorldNewsDataModel", "pollingWorldNews success, no new data.");
                        } else {
                            Logger.info("WorldNewsDataModel", "pollingWorldNews success, size = " + worldNewsCloudEntities.size());
                            dao.insertAll(worldNewsCloudEntities);
                        }
                        // A response without a config keeps the previous one, so the last known
                        // interval and count stay in use.
                        if (worldNewsCloudDataCompose.getConfig() != null) {
                            config = worldNewsCloudDataCompose.getConfig();
                        }
                        if (config != null && config.getInterval() > 0) {
                            // The config interval is in minutes. For example, interval 5 becomes 5
                            // × 60,000 = 300,000 ms.
                            setDispatchInterval(config.getInterval() * 1000 * 60);
                            setCount(config.getCount());
                        }
                    }
                });

    }


    public NewsConfig getConfig(){
        return config;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            dispatchWorldNews();
            Logger.info("WorldNewsDataModel", "dispatchInterval = " + dispatchInterval);
            handler.sendEmptyMessageDelayed(1, dispatchInterval);
        } else if (msg.what == 2) {
            pollWorldNews(null);
            handler.sendEmptyMessageDelayed(2, 1000 * 60 * 10);
        } else if (msg.what == 3) {
            dispatchWorldNews();
        } else {
            Logger.warn("WorldNewsDataModel", "handleMessage has exception.");
        }
        return false;
    }


    public void setCount(int count) {
        if(count<1){
            return;
        }
        this.count = count;
    }

    public void setDispatchInterval(int dispatchInterval) {
        this.dispatchInterval = dispatchInterval;
    }

    public void setDispatcher(IWorldNewsDispatcher<T> dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Delays the first round by whatever is left of the interval since the last dispatch. For
     * example, with an interval of 600,000 ms and a last dispatch 240,000 ms ago, the delay is
     * 360,000 ms. A pending message 1 is not removed first, so calling this twice queues two
     * message 1 chains.
     */
    public void startDispatch() {
        if (dispatcher == null) {
            Logger.error("WorldNewsDataModel", "startDispatch failed, dispatcher is null.");
            return;
        }
        long currentTime = System.currentTimeMillis();
        // 避免频繁分发，做一次处理，但如果config改变了配置，那么可能会影响分发效果
        long spare = currentTime - lastDispatchTime;
        long time = 0;
        if (spare < dispatchInterval) {
            time = dispatchInterval - spare;
        }
        Logger.info("WorldNewsDataModel", "startDispatch delay time = " + time);
        handler.sendEmptyMessageDelayed(1, time);
    }

    public void startPolling() {
        // 第一次尝试立即拉数据，
        handler.sendEmptyMessage(2);
    }

    /**
     * Removes only pending message 1. Entries already posted with delays, a queued retry and the
     * polling loop keep running.
     */
    public void stopDispatch() {
        Logger.info("WorldNewsDataModel", "world news is stopping dispatch.");
        handler.removeMessages(1);
    }

    /**
     * Queries the book's entries from the DAO on the handler thread; callback gets the list there.
     */
    public void getValidWorldNewsByBook(String cbid, CommonCallback callback) {
        QueryByBookRunnable runnable = new QueryByBookRunnable();
        runnable.bookCbid = cbid;
        runnable.model = this;
        runnable.callback = callback;
        handler.post(runnable);
    }

    /**
     * Runs one poll for the given cbid on the handler thread. Unlike message 2, it does not
     * schedule another.
     */
    public void postPoll(final String cbid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pollWorldNews(cbid);
            }
        });
    }
}
