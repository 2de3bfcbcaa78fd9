/*
 * Data holder whose chapter number and text both stay null until set.
 */
package com.xx.reader.homepage.listpage

import com.xx.reader.common.IgnoreProguard

/**
 * 推荐卡片的章节片段：第 chapter 章的一段正文
 */
class RecommendCardFragmentBean : IgnoreProguard() {
    var chapter: Int? = null
    var content: String? = null
}
