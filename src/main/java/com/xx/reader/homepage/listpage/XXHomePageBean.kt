/*
 * Response envelope with a status code, a message and the list data, each nullable.
 */
package com.xx.reader.homepage.listpage

import com.xx.reader.common.IgnoreProguard

/**
 * 首页推荐列表接口返回
 */
class XXHomePageBean : IgnoreProguard() {
    var code: Int? = null
    var msg: String? = null
    var data: XXHomePageDataBean? = null
}
