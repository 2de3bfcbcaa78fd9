package com.qq.reader.common.mission.readtime;

import android.app.Activity;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.mission.MissionInfo;
import com.qq.reader.common.mission.OnRequestMissionListener;
import com.qq.reader.component.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Run once when the reading page has set itself up: for a signed-in user whose read-time missions
 * were not loaded yet, loads them and shows the finished ones waiting for their reward.
 */
public final class ReadTimeMissionChecker {

    private ReadTimeMissionChecker() {
    }

    public static void check(final Activity activity) {
        if (activity == null || !LoginManager.isLoggedIn() || ReadTimeMissionManager.isLoaded()) {
            return;
        }
        ReadTimeMissionManager.requestMissions(0L, new OnRequestMissionListener() {
            @Override
            public void onMissionsLoaded(List<MissionInfo> missionInfoList) {
                List<MissionInfo> finished = new ArrayList<>();
                for (MissionInfo info : missionInfoList) {
                    if (info.getStatus() == MissionInfo.STATUS_FINISHED) {
                        finished.add(info);
                    }
                }
                if (!finished.isEmpty()) {
                    ReadTimeMissionManager.showMissions(activity, finished.toArray(new MissionInfo[0]));
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.w("ReadTimeMission", "check | " + e);
            }
        });
    }
}
