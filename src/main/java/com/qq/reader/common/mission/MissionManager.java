package com.qq.reader.common.mission;

import com.qq.reader.common.receiver.EventReceiver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

/**
 * 1. MissionManager管理一系列任务，每个任务除了id不一样，任务name是一样的，也就是说，拥有共同的任务name
 *    1.1 需要支持给这一系列任务都注册上同一个监听器
 */
public final class MissionManager {

    private static final MissionManager INSTANCE = new MissionManager();

    /**
     * 每个拥有相同任务系列Name的Series对象
     */
    private final HashMap<String, MissionSeries> seriesMap = new HashMap<>(10);

    /**
     * 消息分发控制器
     */
    private final EventReceiver.ReceiverHelper<IMission> receiverHelper = new EventReceiver.ReceiverHelper<>();

    /**
     * Forwards every event received here straight to the listeners registered on receiverHelper.
     */
    private final MissionEventReceiver eventReceiver = receiverHelper::sendEvent;

    /**
     * The constructor is private, so no instance can be created outside this class.
     */
    private MissionManager() {
    }

    public static MissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Drops every mission series, so the next screen that uses missions builds them anew (the
     * reading page calls it when it is destroyed).
     */
    public void release() {
        synchronized (seriesMap) {
            seriesMap.clear();
        }
    }

    /**
     * 任务系列名称
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MissionSeriesName {
    }

}
