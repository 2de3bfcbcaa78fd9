package com.qq.reader.common.mission;

/**
 * The reading page's handle on the mission layer (the read-time missions of
 * {@link com.qq.reader.common.mission.readtime.ReadTimeMissionManager}). The page keeps one for
 * its lifetime; nothing is called on it yet.
 */
public final class MissionHandler {
}
