/*
 * Event receiver typed to IMission, with a source-only annotation that marks the event type values
 * a single mission can carry.
 */
package com.qq.reader.common.mission;

import com.qq.reader.common.receiver.EventReceiver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MissionEventReceiver extends EventReceiver<IMission> {

    /**
     * 系列任务中，单个任务可以拥有的事件
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MissionEventType {
    }

}
