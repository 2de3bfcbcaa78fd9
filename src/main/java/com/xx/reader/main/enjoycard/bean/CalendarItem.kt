/*
 * Models one calendar day of book coupons; useStatus holds one of the four USE_STATUS codes, and
 * selectedStatus is the only mutable field, holding STATUS_NORMAL or STATUS_SELECTED.
 */
package com.xx.reader.main.enjoycard.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 类注释：书券日历表
 */
data class CalendarItem(
    val day: String? = null,//用户使用日期
    val calendarText: String? = null,//日历板块描述文案
    val useStatus: Int = USE_STATUS_WAIT,//日历使用状态，0待使用1可用2已使用3已过期
    var selectedStatus: Int = STATUS_NORMAL,//选中状态 0普通状态 1选中状态
    val mainTitle: String? = null,//主标题
    val subTitle: String? = null,//副标题
    val useStatusText: String? = null,//当日使用状态文案
    val qurl: String? = null
) : IgnoreProguard() {

    /**
     * True only when selectedStatus is exactly 1; any other value counts as not selected.
     */
    fun isSelected() = selectedStatus == STATUS_SELECTED

    companion object {
        const val STATUS_NORMAL = 0
        const val STATUS_SELECTED = 1

        const val USE_STATUS_WAIT = 0
        const val USE_STATUS_CAN_USE = 1
        const val USE_STATUS_USED = 2
        const val USE_STATUS_EXPIRED = 3
    }
}
