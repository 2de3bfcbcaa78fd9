package com.tencent.qcloud.tuikit.tuichat.bean.xx

/**
 * One row of the single-chat settings list: the text shown and the id the click reports.
 */
class SingleChatSettingBean {
    var action: String? = null
    var id: Int = 0
}
