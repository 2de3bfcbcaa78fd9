package com.qq.reader.common.mission;

import java.util.List;

/**
 * Answer of a mission request: the missions the server returned, in its order, or the error.
 */
public interface OnRequestMissionListener {

    void onMissionsLoaded(List<MissionInfo> missionInfoList);

    void onError(Exception e);
}
