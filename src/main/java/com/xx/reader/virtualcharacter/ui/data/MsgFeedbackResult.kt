/*
 * Holds an optional list of dislike reasons returned for message feedback.
 */
package com.xx.reader.virtualcharacter.ui.data

import com.xx.reader.common.IgnoreProguard

data class MsgFeedbackResult(
    val disLikeReasonList: List<String>? = null
) : IgnoreProguard()
