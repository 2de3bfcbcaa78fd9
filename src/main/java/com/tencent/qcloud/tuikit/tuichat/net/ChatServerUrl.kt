package com.tencent.qcloud.tuikit.tuichat.net

import com.xx.reader.appconfig.ServerUrl

/**
 * Each URL is built once, on first access to this object, from the ServerUrl.apiBaseUrl value at
 * that time.
 */
object ChatServerUrl {
    val CHAT_BG_LIST = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/listBackground"
    val CHAT_SET_BG = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/setBackground"
    val CHAT_CLOSE_SKY_EGG = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/closeEgg"

    // 打开关闭角色开场白设置
    val CHAT_SET_DREAMER_GREETING_STATUS = ServerUrl.apiBaseUrl + "xxsy/im/business/switch/activeSend"

    //获取修改字选项
    val CHAT_GET_CHOICES = ServerUrl.apiBaseUrl + "xxsy/im/characterChat/groupChat/change/audit"
}
