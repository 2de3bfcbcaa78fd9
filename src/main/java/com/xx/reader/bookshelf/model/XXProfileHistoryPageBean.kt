/*
 * Holds a page of RecordBean entries, and records defaults to an empty ArrayList.
 */
package com.xx.reader.bookshelf.model

import com.xx.reader.common.IgnoreProguard
import java.util.ArrayList

class XXProfileHistoryPageBean : IgnoreProguard() {
    var records: List<RecordBean> = ArrayList()
}
