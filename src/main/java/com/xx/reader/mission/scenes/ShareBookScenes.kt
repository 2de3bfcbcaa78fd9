/*
 * Parses the share-book activity array into XXShareBookXXMission objects, filling only id, name,
 * type and reward, and then starts the shared gift dispatch in XXBaseScenes. Rewards read bid, so
 * loadMissions must have set it before parseMissionData runs.
 */
package com.xx.reader.mission.scenes

import com.xx.reader.mission.data.XXMission
import com.xx.reader.mission.data.XXReward
import com.xx.reader.mission.data.XXShareBookXXMission
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 分享书籍的场景类
 * 负责分享活动的数据解析和奖励分发
 */
class ShareBookScenes : XXBaseScenes() {

    companion object {

    }

    /**
     * @param missionData JSONArray 任务列表
     */
    @Throws(JSONException::class)
    override fun parseMissionData(missionData: JSONArray) {
        // Clearing first means a reload drops the missions from any earlier response.
        missionList.clear()

        val missionCount = missionData.length()

        for (index in 0 until missionCount) {
            val mission = missionData[index] as JSONObject? ?: continue

            val xxMission: XXMission = XXShareBookXXMission()

            xxMission.id = mission.optString("activityId")
            xxMission.name = "ShareBookScenes"
            xxMission.scenes = this
            // type comes from hit, and only a value of 1 makes this mission's reward eligible in
            // dispatchGifts.
            xxMission.type = mission.optInt("hit")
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
            // content takes the book id stored by loadMissions, and priority takes
            // FOLLOW_SHARE_BOOK, which is 2.
            it.content = bid
            it.id = rewardObject.optString("giftId")
            it.subtitle = rewardObject.optString("rewardTopDesc")
            it.extra = rewardObject.optString("rewardDesc")
            it.title = rewardObject.optString("rewardUrl")
            it.detail = rewardObject.optString("rewardBottomDesc")
            it.imageUrl = rewardObject.optString("giftRewardPage")
            it.priority = getSceneType()
        }

        return reward
    }

    override fun getSceneType() = FollowScenes.FOLLOW_SHARE_BOOK
}
