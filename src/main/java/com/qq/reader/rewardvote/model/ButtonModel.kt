/*
 * Button text with an enabled flag that defaults to true.
 */
package com.qq.reader.rewardvote.model

class ButtonModel(
    val text: CharSequence,
    var enabled: Boolean = true,
)
