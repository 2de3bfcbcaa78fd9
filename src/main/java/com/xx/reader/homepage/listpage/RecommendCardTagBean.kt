/*
 * Holder of one tag's id and name, both nullable.
 */
package com.xx.reader.homepage.listpage

import com.xx.reader.common.IgnoreProguard

/**
 * 推荐卡片上的书籍标签
 */
class RecommendCardTagBean : IgnoreProguard() {
    var id: Int? = null
    var name: String? = null
}
