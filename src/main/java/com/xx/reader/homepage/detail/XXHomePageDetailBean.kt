/*
 * Response envelope for a card detail: status code, message and card data, all nullable.
 */
package com.xx.reader.homepage.detail

import com.xx.reader.common.IgnoreProguard

/**
 * 推荐卡片详情接口返回；code -3001/-3002 时 msg 为展示给用户的错误提示
 */
class XXHomePageDetailBean : IgnoreProguard() {
    var code: Int? = null
    var msg: String? = null
    var data: RecommendCardDetailBean? = null
}
