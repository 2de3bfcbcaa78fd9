/*
 * Extends the shared TabInfo with an optional drawable resource id for a tab icon and passes every
 * other argument straight through.
 */
package com.qq.reader.rewardvote.tab

import androidx.annotation.DrawableRes
import com.qq.reader.widget.TabInfo

class RewardVoteTabInfo(clazz: Class<*>?, tag: String? = null, title: String?, extras: HashMap<String, Any>? = null, @DrawableRes val iconRes: Int? = null) : TabInfo(clazz, tag, title, extras)
