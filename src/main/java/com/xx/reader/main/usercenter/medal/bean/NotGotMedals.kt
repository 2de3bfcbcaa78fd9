/*
 * Has the same nullable fields as GotMedals but is a separate type, so an unearned medal cannot be
 * passed where a GotMedals is expected, such as to the medal hall item.
 */
package com.xx.reader.main.usercenter.medal.bean

import com.xx.reader.common.IgnoreProguard

class NotGotMedals: IgnoreProguard() {
    var getTime: Long? = null
    var intro: String? = null
    var isHas: Int? = null
    var isOwn: Int? = null
    var levelUrl: String? = null
    var medalIcon: String? = null
    var medalId: String? = null
    var medalName: String? = null
    var medalTag: String? = null
    var sort: Int? = null
    var subType: Int? = null
    var text: String? = null
    var type: Int? = null
}
