/*
 * Holds one optional unit string for rank data.
 */
package com.xx.reader.rank.bean

import com.xx.reader.common.IgnoreProguard

class RankExt: IgnoreProguard() {
    var unit: String? = null
}
