/*
 * Holds one mission series: missions keyed by id, their insertion order kept in a separate
 * synchronized list, and a receiver helper for events that concern the whole series.
 */
package com.qq.reader.common.mission;

import com.qq.reader.common.receiver.EventReceiver;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 每个任务系列可以拥有：
 * 1. 单个任务，每个任务可以拥有各自的任务事件监听器
 * 2. 一个针对单个系列的任务监听器
 */
public final class MissionSeries {

    /**
     * 此数组用于保证添加每个任务的顺序，即：第一个添加的任务在状态改变时，也可以每次让他第一个改变状态 <br>
     */
    private final List<String> missionIds = Collections.synchronizedList(new LinkedList<>());

    /**
     * 任务集合，key: missionId, value: mission
     */
    private final HashMap<String, IMission> missionMap = new HashMap<>(10);

    /**
     * 消息分发控制器
     */
    private final EventReceiver.ReceiverHelper<IMission> receiverHelper = new EventReceiver.ReceiverHelper<>();

    /**
     * Method reference, so every event given to this receiver is passed on to
     * receiverHelper.sendEvent.
     */
    private final MissionEventReceiver eventReceiver = receiverHelper::sendEvent;

}
