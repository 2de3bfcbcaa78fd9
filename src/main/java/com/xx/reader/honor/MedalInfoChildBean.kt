/*
 * Nullable fields of one medal level; have is a nullable Boolean, so unset is not the same as
 * false.
 */
package com.xx.reader.honor

import com.xx.reader.common.IgnoreProguard

/**
 * 勋章的一个等级
 */
class MedalInfoChildBean : IgnoreProguard() {
    var honorLevelId: Int? = null
    var level: Int? = null
    var name: String? = null
    var icon: String? = null
    var des: String? = null
    var have: Boolean? = null
}
