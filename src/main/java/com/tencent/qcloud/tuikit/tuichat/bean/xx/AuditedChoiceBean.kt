/*
 * Serializable holder for a nullable list of Choice items.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.xx

import com.xx.reader.virtualcharacter.bean.Choice

import java.io.Serializable

class AuditedChoiceBean(
    var choices: List<Choice>?
) : Serializable
