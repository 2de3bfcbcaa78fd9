/*
 * Holds the shared flow for a mission scene. loadMissions checks the response envelope and records
 * the book id, the subclass's parseMissionData fills missionList, and dispatchGifts collects the
 * rewards of hit missions and passes them to XXPriorityManger with the subclass's scene type.
 * missionList is a synchronized linked list shared by these steps.
 */
package com.xx.reader.mission.scenes

import androidx.annotation.IntDef
import com.xx.reader.mission.common.XXMissionLogger
import com.xx.reader.mission.data.XXMission
import com.xx.reader.mission.data.XXReward
import com.xx.reader.mission.manager.XXPriorityManger
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedList
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class XXBaseScenes {

    companion object

    var bid: String? = null
        private set

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        FollowScenes.FOLLOW_READ_TIME,
        FollowScenes.FOLLOW_SHARE_BOOK
    )
    annotation class FollowScenes {
        companion object{
            const val FOLLOW_READ_TIME = 1    // 阅读时长任务
            const val FOLLOW_SHARE_BOOK = 2   // 分享书籍
        }
    }


    val missionList: MutableList<XXMission> = Collections.synchronizedList(LinkedList())

    @Throws(JSONException::class)
    fun loadMissions(missionStr: String, cBid: String) {
        // bid is stored before any check, so it changes even when the response is rejected below.
        bid = cBid

        val missionObject = JSONObject(missionStr)

        // A missing code reads as -1, so a response without one is rejected the same way as a
        // negative code. A code of 0 or above passes.
        val code = missionObject.optInt("code", -1)
        val msg = missionObject.optString("msg", "error")
        if (code < 0) {
            XXMissionLogger.logError("XXBaseScenes", "parseMission code: $code msg: $msg")
            return
        }

        val missionData = missionObject.optJSONArray("data")
        if (missionData == null) {
            XXMissionLogger.logError("XXBaseScenes", "parseMission data is null")
            return
        }

        // On an empty or absent array the method returns before parseMissionData, so missionList
        // keeps whatever an earlier load put there.
        if (missionData.length() <= 0) {
            XXMissionLogger.logError("XXBaseScenes", "parseMission data is empty")
            return
        }

        parseMissionData(missionData)
    }

    /**
     *
     * @param missionData JSONArray 任务列表
     */
    @Throws(JSONException::class)
    abstract fun parseMissionData(missionData: JSONArray)

    fun dispatchGifts() {
        if (missionList.isEmpty()) {
            XXMissionLogger.logError("XXBaseScenes", "doGiftAction missionList.isEmpty")
            return
        }

        val rewardList: MutableList<XXReward> = ArrayList()

        for (index in 0 until missionList.size) {
            val mission = missionList[index]
            // Only type 1 counts. For example, missions with hit values 1, 0 and 1 give at most
            // two rewards, and fewer if a reward is null.
            if (mission.type == 1) {
                mission.reward?.let { reward -> rewardList.add(reward) }
            }
        }

        if (rewardList.isEmpty()) {
            XXMissionLogger.logDebug("XXBaseScenes", "doGiftAction rewardList isEmpty do not gift")
            return
        }

        XXPriorityManger.getInstance()
            .distributeGift(getSceneType(), rewardList)
    }

    @FollowScenes
    abstract fun getSceneType(): Int

}
