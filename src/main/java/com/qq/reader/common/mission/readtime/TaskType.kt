/*
 * Lists the task types (coin, weekly reading time and config) plus a TASK_TYPE_NULL value.
 */
package com.qq.reader.common.mission.readtime

enum class TaskType {
    /**
     * 金币任务
     */
    TASK_TYPE_STRATEGY_COIN,

    /**
     * 每周阅读时长任务
     */
    TASK_TYPE_STRATEGY_WEEK_READ_TIME,

    /**
     * config任务
     */
    TASK_TYPE_CONFIG,

    TASK_TYPE_NULL;
}
