package com.qq.reader.common.mission.readtime;

import com.qq.reader.common.mission.MissionInfo;
import com.qq.reader.common.mission.SimpleMission;

/**
 * <h1>阅读时长任务的基本数据类</h1>
 * A read-time mission as the server's mission list gives it: its type id, its state, the read
 * time it asks for and the read time reached (milliseconds).
 */
public final class ReadTimeMission extends SimpleMission implements MissionInfo {

    private final String id;
    private int status;
    private int targetTime;
    private int currentTime;

    public ReadTimeMission(String id, int status, int targetTime, int currentTime) {
        this.id = id;
        this.status = status;
        this.targetTime = targetTime;
        this.currentTime = currentTime;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getTargetTime() {
        return targetTime;
    }

    @Override
    public int getCurrentTime() {
        return currentTime;
    }

    /**
     * Adds read time counted on this device; reaching the target marks the mission finished.
     */
    void addReadTime(long millis) {
        if (millis <= 0 || status == STATUS_FINISHED) {
            return;
        }
        long time = Math.min((long) currentTime + millis, Integer.MAX_VALUE);
        currentTime = (int) time;
        if (targetTime > 0 && currentTime >= targetTime) {
            currentTime = targetTime;
            status = STATUS_FINISHED;
        } else if (status == STATUS_NOT_STARTED) {
            status = STATUS_RUNNING;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReadTimeMission)) {
            return false;
        }
        ReadTimeMission other = (ReadTimeMission) o;
        return status == other.status && targetTime == other.targetTime
                && currentTime == other.currentTime
                && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return (id == null ? 0 : id.hashCode()) * 31 + status;
    }
}
