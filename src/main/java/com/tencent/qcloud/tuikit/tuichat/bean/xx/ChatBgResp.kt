package com.tencent.qcloud.tuikit.tuichat.bean.xx

/**
 * Answer of the chat background list: the backgrounds and what to show when a locked one is tapped.
 */
class ChatBgResp {
    var list: List<Bg>? = null
    var clickDesc: ClickDesc? = null

    /**
     * One background. Type 0 is the default (plain) background.
     */
    data class Bg(
        var backgroundType: Int = 0,
        var backgroundUrl: String? = null,
        var picBackgroundDesc: String? = null,
        var picTitle: String? = null,
        var picSubTitle: String? = null,
        var stateDesc: String? = null,
        var isUsing: Boolean = false,
        var canUse: Boolean = false
    ) {
        @Transient
        var selected: Boolean = false

        val isDefaultBg: Boolean
            get() = backgroundType == 0

        fun couldUse(): Boolean = isDefaultBg || canUse
    }

    class ClickDesc {
        var qurl: String? = null
        var canNotTitle: String? = null
        var canNotSubTitle: String? = null
    }
}
