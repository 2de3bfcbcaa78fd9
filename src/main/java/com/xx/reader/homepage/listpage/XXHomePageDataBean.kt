/*
 * Holds one page of homepage data: paging fields, the recommendation card records, and the column
 * infos that feed the list header.
 */
package com.xx.reader.homepage.listpage

import com.xx.reader.common.IgnoreProguard

class XXHomePageDataBean : IgnoreProguard() {
    var total:Int?=null
    var nextPageNo:Int?=null
    var hasNext:Boolean?=null
    var lastPageNo:Int?=null
    var hasLast:Boolean?=null
    var pageNo:Int?=null
    var pageSize:Int?=null
    var pageCount:Int?=null
    var hasPager:Boolean?=null
    var record:List<RecommendCardBean>?=null
    var columnInfos: List<RecommendColumnBean>? = null
}
