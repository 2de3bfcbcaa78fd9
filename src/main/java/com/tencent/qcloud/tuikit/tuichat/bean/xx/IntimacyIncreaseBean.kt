/*
 * Serializable model for the JSON sample below: reward text, a level kept as a string, a link
 * field and nullable rewards, each with name and icon.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.xx

import java.io.Serializable

/**
 {
"rewards":[{"name":"好感碎片","icon":"https://xxx.png"}],
"text":"你和Alice的好感度+1",
"level":"1",
"qurl":""
}
 */
class IntimacyIncreaseBean : Serializable{
    var rewards: List<Reward>?= null
    var text: String?= null
    var level: String?= null
    var qurl: String?= null

    class Reward : Serializable {
        var name: String?= null
        var icon: String?=null
    }
}
