/*
 * Display state of one reward gift option: two text lines, highlight and enabled flags, and an
 * optional tag, icon, extra and action.
 */
package com.qq.reader.rewardvote.model

import android.graphics.drawable.Drawable

class RewardGiftItemModel(
    var highlighted: Boolean,
    var line1: String,
    var line2: String,
    var enabled: Boolean,
    var tag: String? = null,
    var icon: Drawable? = null,
    var extra: String? = null,
    var action: String? = null,
)
