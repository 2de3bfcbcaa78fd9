/*
 * All three fields are nullable and stay null until set, including the level list.
 */
package com.xx.reader.honor

import com.xx.reader.common.IgnoreProguard

/**
 * 一枚勋章（按 sort 排序），children 是它的各个等级；honorLevelId 为已获得的等级，为空表示未获得
 */
class MedalInfoBean : IgnoreProguard() {
    var sort: Int? = null
    var honorLevelId: Int? = null
    var children: List<MedalInfoChildBean>? = null
}
