package com.qq.reader.common.mission.readtime;

import com.qq.reader.common.mission.SimpleMission;

/**
 * <h1>阅读时长任务的基本数据类</h1>
 */
public final class ReadTimeMission extends SimpleMission {
}
