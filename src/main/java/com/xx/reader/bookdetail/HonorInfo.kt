/*
 * Data holder for one honor entry; every constructor parameter defaults to null, so it can be
 * built with any subset of fields.
 */
package com.xx.reader.bookdetail

import com.xx.reader.common.IgnoreProguard

class HonorInfo(
    var createTime: String? = null,
    var des: String? = null,
    var honorLevelId: Int? = null,
    var icon: String? = null,
    var id: Int? = null,
    var level: Int? = null,
    var name: String? = null,
    var sort: Int? = null,
    var title: String? = null
) : IgnoreProguard()
