/*
 * Base for runnable tasks ordered by an int priority; every new task starts with defaultPriority,
 * 2.
 */
package com.qq.reader.apm.async.task.basic;

/**
 * 任务抽象类
 */
public abstract class ApmTask implements Runnable, Comparable {

    private int priority;
    private static int defaultPriority = 2;

    public ApmTask() {
        priority = defaultPriority;
    }

    @Override
    public int compareTo(Object another) {
        return comparePriority((ApmTask) another);
    }

    public int getPriority() {
        return priority;
    }

    public int comparePriority(ApmTask another) {
        if (getPriority() == another.getPriority()) {
            return 0;
        }

        // The order is reversed: priority 3 against 2 returns -1, so in a priority queue higher
        // values come out first, and equal priorities tie.
        return getPriority() < another.getPriority() ? 1 : -1;
    }
}
