/*
 * Carries a message's room, id, operation type and reasons for feedback.
 */
package com.xx.reader.virtualcharacter.ui.data

import com.xx.reader.common.IgnoreProguard

data class MsgFeedbackReq(
    val roomId: String?,
    val msgId: String?,
    val opType: Int?,
    val reasonList: List<String>?
) : IgnoreProguard()
