/*
 * Serializable data bean for one memory message: face URL, nickname, text, and whether the current
 * user sent it.
 */
package com.xx.reader.virtualcharacter.bean

import java.io.Serializable

data class SingleMemoryBean(
    var faceUrl: String?,
    var nickname: String?,
    var text: String?,
    var self: Boolean,
) : Serializable
