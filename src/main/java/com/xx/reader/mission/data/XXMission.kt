/*
 * Open base for mission data: id, name, numeric type, optional reward and scene.
 */
package com.xx.reader.mission.data

import com.xx.reader.mission.scenes.XXBaseScenes

open class XXMission {

    var id: String = "-1"
    var name: String = "XXMissionName"
    var type: Int = 0
    var reward: XXReward? = null
    var scenes: XXBaseScenes? = null

}
