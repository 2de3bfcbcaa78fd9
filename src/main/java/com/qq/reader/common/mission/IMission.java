/*
 * Mission contract: each mission exposes a string id, and State is a source-only annotation for
 * state values.
 */
package com.qq.reader.common.mission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IMission {

    /**
     * 获取每个任务的唯一id
     */
    String getId();

    /**
     * 定义任务流的状态
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface State {
    }

}
