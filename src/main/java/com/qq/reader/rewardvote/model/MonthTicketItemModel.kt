/*
 * Display state of one month-ticket option. textSize defaults to the text_size_class_3 dimension,
 * read in pixels from Init.applicationContext when the object is built.
 */
package com.qq.reader.rewardvote.model

import com.qq.reader.common.Init
import com.qq.reader.rewardvote.R

class MonthTicketItemModel(
    var text: CharSequence,
    var bold: Boolean,
    var highlighted: Boolean,
    var selected: Boolean,
    var textSize: Float = Init.applicationContext.resources.getDimension(R.dimen.text_size_class_3)
)
