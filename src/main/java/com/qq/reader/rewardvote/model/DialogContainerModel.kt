/*
 * Dialog content: a title, subtitle and footer, a type Int defaulting to 3, and gift or ticket
 * item lists.
 */
package com.qq.reader.rewardvote.model

import androidx.annotation.Size

class DialogContainerModel {

    @Retention(AnnotationRetention.SOURCE)
    annotation class Type {
        companion object
    }

    var title: String? = null
    var subtitle: String? = null

    var type = 3
    var footer: String? = null

    /**
     * Size(6) is a source-only lint hint for exactly six items and is not checked at runtime.
     */
    @Size(6)
    var rewardGiftItems: List<RewardGiftItemModel>? = null
    var monthTicketItems: List<MonthTicketItemModel>? = null
}
