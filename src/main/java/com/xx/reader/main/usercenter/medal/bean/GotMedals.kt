/*
 * Carries one earned medal's fields, every one nullable and null until set. The medal hall item
 * reads medalIcon, medalName, intro and getTime from it.
 */
package com.xx.reader.main.usercenter.medal.bean

import com.xx.reader.common.IgnoreProguard

class GotMedals: IgnoreProguard() {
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
