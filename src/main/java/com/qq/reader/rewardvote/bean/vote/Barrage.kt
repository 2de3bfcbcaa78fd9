/*
 * Holds the nullable text and image fields of one barrage entry.
 */
package com.qq.reader.rewardvote.bean.vote

class Barrage {
    var icon: String? = null
    var barrageContent: String? = null
    var barrageUrlPic: String? = null
    var nickName: String? = null
}
