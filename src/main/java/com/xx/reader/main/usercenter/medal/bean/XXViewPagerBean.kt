/*
 * Holds a title, an icon URL and its description, and a have flag whose nullable Boolean gives
 * null as a third state.
 */
package com.xx.reader.main.usercenter.medal.bean

import com.xx.reader.common.IgnoreProguard

class XXViewPagerBean : IgnoreProguard(){
    var title:String? = null
    var iconUrl:String? = null
    var iconDes :String? = null
    var have : Boolean? = null
}
