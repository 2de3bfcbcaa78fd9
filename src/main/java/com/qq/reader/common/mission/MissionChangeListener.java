package com.qq.reader.common.mission;

/**
 * Told when the missions changed: type 1 a new list was loaded, 2 read time was added, 3 a mission
 * got finished, 4 the missions were cleared; missionInfo is the mission concerned (the current one
 * when the change is about the list), or null.
 */
public interface MissionChangeListener {

    int TYPE_LOADED = 1;
    int TYPE_PROGRESS = 2;
    int TYPE_FINISHED = 3;
    int TYPE_CLEARED = 4;

    void onMissionChanged(int type, MissionInfo missionInfo);
}
