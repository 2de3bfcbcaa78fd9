/*
 * Turns the server's read-time activity array into XXReaderTimeXXMission objects, each with an
 * optional XXReward, and then hands the hit ones to dispatchGifts in XXBaseScenes. loadMissions in
 * the base class must run first, because it stores bid, which parseGift copies into every reward.
 */
package com.xx.reader.mission.scenes

import com.xx.reader.mission.data.XXReaderTimeXXMission
import com.xx.reader.mission.data.XXReward
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReaderTimeScenes : XXBaseScenes() {

    companion object {

    }

    /**
     * @param missionData JSONArray 任务列表
     */
    @Throws(JSONException::class)
    override fun parseMissionData(missionData: JSONArray) {

        // Each parse replaces the previous missions rather than appending to them.
        missionList.clear()

        val missionCount = missionData.length()

        for (index in 0 until missionCount) {
            // Null entries are skipped, so the list can end up shorter than the array.
            val mission = missionData[index] as JSONObject? ?: continue

            val xxMission = XXReaderTimeXXMission()

            xxMission.id = mission.optString("activityId")
            xxMission.name = "ReaderTimeScenes"
            xxMission.scenes = this
            // The hit value becomes type, and dispatchGifts only rewards missions whose type is 1.
            xxMission.type = mission.optInt("hit")
            xxMission.startTime = mission.optLong("activityReadTime")
            xxMission.endTime = mission.optLong("hasReadTime")
            xxMission.readDuration = mission.optLong("tillNeedReadTime")
            // A missing activityGiftBase object gives a null reward, which dispatchGifts leaves
            // out.
            xxMission.reward = parseGift(mission.optJSONObject("activityGiftBase"))

            missionList.add(xxMission)
        }

        dispatchGifts()
    }


    fun parseGift(rewardObject: JSONObject?): XXReward? {
        if (rewardObject == null) {
            return null
        }

        val reward = XXReward().also {
            it.content = bid
            it.id = rewardObject.optString("giftId")
            it.subtitle = rewardObject.optString("rewardTopDesc")
            it.extra = rewardObject.optString("rewardDesc")
            it.title = rewardObject.optString("rewardUrl")
            it.detail = rewardObject.optString("rewardBottomDesc")
            it.imageUrl = rewardObject.optString("giftRewardPage")
            // Priority takes FOLLOW_READ_TIME, which is 1, so rewards from this scene carry the
            // read-time scene value.
            it.priority = getSceneType()
        }

        return reward
    }

    override fun getSceneType() = FollowScenes.FOLLOW_READ_TIME
}
