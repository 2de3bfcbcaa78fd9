/*
 * Holder of one honor's id and name, both nullable.
 */
package com.xx.reader.homepage.listpage

import com.xx.reader.common.IgnoreProguard

/**
 * 推荐卡片上的书籍荣誉，展示在普通标签之前
 */
class RecommendCardHonorBean : IgnoreProguard() {
    var id: Int? = null
    var name: String? = null
}
