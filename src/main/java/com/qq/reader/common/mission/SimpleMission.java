/*
 * Basic mission holding an id, series name, multiplier, progress and counters; of these only the
 * id is exposed, through getId.
 */
package com.qq.reader.common.mission;

import com.qq.reader.common.receiver.EventReceiver;

/**
 * 简单任务模型，只处理任务ID，任务状态即可，默认何时start，何时end，无需要  <br>
 *
 */
public class SimpleMission implements IMission, Cloneable {

    /**
     * Each mission has its own receiver helper, apart from the series one.
     */
    private final EventReceiver.ReceiverHelper<IMission> receiverHelper = new EventReceiver.ReceiverHelper<>();

    /**
     * 任务ID，不可重复
     */
    private String missionId = "no_id";

    /**
     * 所属任务系列
     */
    private String seriesName = "no_series";

    /**
     * 总共可以领取几次
     */
    private float multiplier = 1;

    /**
     * 任务进度
     */
    private float progress = 0;

    private int rewardCount = 0;

    /**
     * 阅读页签 -> 每日任务中（原阅读任务），任务完成次数
     */
    private int completedCount = 0;

    /**
     * Placeholder text until a real unit is given.
     */
    private String unit = "unit";

    /**
     * Returns missionId, which stays "no_id" unless changed; subclasses may override this with
     * their own id.
     */
    @Override
    public String getId() {
        return missionId;
    }

}
