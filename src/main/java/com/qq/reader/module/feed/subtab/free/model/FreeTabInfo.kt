package com.qq.reader.module.feed.subtab.free.model

import com.qq.reader.widget.TabInfo

/**
 * A tab of the free section as the server lists it (FreeTabHandle.parseTabs): its page address and
 * arguments, the stat id it binds, the title colours before and after the page scrolls (colour
 * resources; the backgrounds are drawable resources), the title icons and indicator art for day
 * and night, the time it is shown between, and whether its page draws under the title bar.
 */
class FreeTabInfo(cls: Class<*>?, val pageUrl: String?, title: String?, args: Map<String, Any>?) :
    TabInfo(cls, pageUrl, title, if (args != null) HashMap<String, Any>(args) else HashMap<String, Any>()) {
    var bindPid: String? = null
    var selfTxtColor: Int = 0
    var otherTxtColor: Int = 0
    var selfBgColor: Int = 0
    var slideSelfTxtColor: Int = 0
    var slideOtherTxtColor: Int = 0
    var slideSelfBgColor: Int = 0
    var iconNightUrl: String = ""
    var indicatorUrl: String = ""
    var starTime: Long = 0
    var endTime: Long = 0
    var isFullScreenMode: Boolean = false
}
