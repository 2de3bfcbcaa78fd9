/*
 * Serializable holder for a popularity text, a login flag, a score and a list of LevelInfo
 * entries, so it can travel through Java serialization.
 */
package com.qq.reader.rewardvote.bean

import java.io.Serializable

class HandHeartLevelInfo : Serializable {

    var popularityValueText: String? = null
    var isLogin: Int = 0
    var limit: Int = 0
    var welfareUrl: String? = null
    var score: Int = 0
    var popupList: List<LevelInfo>? = null

    /**
     * Each entry starts unselected and enabled until a caller changes isSelected or isEnable.
     */
    class LevelInfo : Serializable {
        var buttonTxt: String? = null
        var imgUrl: String? = null
        var score: Int = 0
        var type: Int = 0
        var heart: Int = 0
        var isSelected = false
        var isEnable = true
        var popularityValue: Int = 0
    }
}
