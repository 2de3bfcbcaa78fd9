/*
 * Describes one recommendation column: group, name, intro, unit, light and dark background images,
 * icon, link and the books it lists.
 */
package com.xx.reader.homepage.listpage

import com.xx.reader.common.IgnoreProguard

class RecommendColumnBean : IgnoreProguard() {
    var qurl:String?=null
    var groupId:Int?=null
    var groupName:String?=null
    var cId:Int?=null
    var cName:String?=null
    var cIntro:String?=null
    var unit:String?=null
    var bgUrl:String?=null
    var bgDarkUrl:String?=null
    var iconUrl:String?=null
    var bookList:List<RecommendColumnBookBean>?=null
}
