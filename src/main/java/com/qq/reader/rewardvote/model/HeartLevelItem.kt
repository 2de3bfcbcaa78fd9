/*
 * Pairs a heart count with a credit value and enable and selected flags, both true by default.
 */
package com.qq.reader.rewardvote.model

data class HeartLevelItem(
    var heartCount: Int = 0,
    var credit: Int = 0,
    var enable: Boolean = true,
    var selected: Boolean = true
)
