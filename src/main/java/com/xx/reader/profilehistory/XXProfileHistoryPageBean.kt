/*
 * Wraps the list of history records for one history page.
 */
package com.xx.reader.profilehistory

import com.xx.reader.common.IgnoreProguard

/**
 * 浏览记录page实体
 */
class XXProfileHistoryPageBean : IgnoreProguard() {
    /**
     * Starts as an empty list, not null.
     */
    var records: List<RecordBean> = arrayListOf()
}
