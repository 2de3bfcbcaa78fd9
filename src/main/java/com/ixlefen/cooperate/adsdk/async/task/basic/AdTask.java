/*
 * Base for tasks queued in the priority pool. Each task gets a random UUID without hyphens as an
 * id, and equality compares those ids. Each task also has a priority, 2 by default, which
 * compareTo uses so that larger values run first. getName caches the class simple name plus
 * getSuffix.
 */
package com.ixlefen.cooperate.adsdk.async.task.basic;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * 所有任务的基类
 * Task支持优先级比较（同优先级不保证"FIFO"）
 */
public abstract class AdTask implements Runnable, Comparable<AdTask> {

    /**
     * 唯一标识
     */
    private String id;
    /**
     * 优先级，缺省为2
     */
    private int priority = 2;

    /**
     * 用于标识任务类型名称
     */
    protected String name = null;

    public AdTask() {
        this.id = generateId();
    }

    private String generateId() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * @return 所有"Task"按照优先级， 高优先级排在前面
     */
    @Override
    public int compareTo(@NonNull AdTask another) {
        // For example, priorities 5 and 2 return -1, so the task with 5 is dequeued first. Equal
        // priorities return 0, leaving their order to the queue.
        if (this.getPriority() == another.getPriority()) {
            return 0;
        }
        return (this.getPriority() < another.getPriority()) ? 1 : -1;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * @return 用"类名+后缀"用来标识一个"Task"
     */
    public String getName() {
        // Built once on first call and cached, so a later change in getSuffix does not alter the
        // name.
        if (name == null || name.length() == 0) {
            name = this.getClass().getSimpleName() + this.getSuffix();
        }
        return name;
    }

    /**
     * 重写"equals"方法， 用于"Task"的唯一性比较
     */
    @CallSuper
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AdTask)) {
            return false;
        }
        AdTask other = (AdTask) object;
        // A missing id on either side makes the tasks unequal, even a task compared with itself.
        if (this.id == null || other.id == null) {
            return false;
        } else {
            return this.id.equals(other.id);
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    protected String getSuffix() {
        return "";
    }
}
