/*
 * Icon and nick name, both null until deserialized.
 */
package com.qq.reader.rewardvote.bean.bottom

/**
 * 用户信息
 */
class User {
    val icon: String? = null
    val nickName: String? = null
}
