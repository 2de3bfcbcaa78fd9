package com.qq.reader.common.mission;

/**
 * One mission of a mission list as the reading page shows it: its state and, for a read-time
 * mission, the read time reached against the time it asks for (both in milliseconds).
 * Status 0 and 1 are missions still running, 2 a finished mission whose reward is waiting.
 */
public interface MissionInfo extends IMission {

    int STATUS_NOT_STARTED = 0;
    int STATUS_RUNNING = 1;
    int STATUS_FINISHED = 2;

    int getStatus();

    int getTargetTime();

    int getCurrentTime();
}
