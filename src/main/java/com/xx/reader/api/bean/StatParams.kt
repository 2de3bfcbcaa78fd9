/*
 * Serializable set of string tracking parameters for an item. Every field is nullable but starts
 * as an empty string, so a value that is never set reads as empty rather than null.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class StatParams : Serializable{
    //加入书籍logid用于画像打点
    var type: String? = "";     //(必)是推荐还是搜索?reco=推荐；search=搜索；channel=分类；localpage=本地；imgdir=阅读器图片目录
    var expid: String? = "";    //(必)如"RECO19_c00580_000019_e1_l5_i2"
    var origin: String? = "";   //(必)区分走seed还是hot(或者是点击)推荐
    var alg: String? = "";      //(必)每一本书的sid
    var datatype: String? = ""; //(必)一般是"SEED_NEXT_PAGE"
    var logid: String? = "";     //搜索返回的算法参数。(选填。搜索框类型，书籍才有。其它类型不传)
    //加入书籍logtrace用于画像打点
    var scene: String? = "";     //（必）场景。精品详情页传"vbook_detail"，其它入口为空字符串。
    var preitemid: String? = ""; //（必）上一条的itemid。(如果跳了多条，不区分停留时长，那么上一条的任何一条都可传)。精品详情页为空。
    /**
     * Kept as a string of milliseconds rather than a number, so callers must convert it to compare
     * or add durations.
     */
    var exposetime: String? = "";//(必)曝光时长，毫秒数。精品详情页为空。
    var userdegree: String? = "";//度量标签。(选填)
    var cardtype: String? = "";  //（必）书籍传"book"，精品详情页传"vbook"，作者传"author"，书单传"list"，排行榜传"rank"。
    var tabtype: String? = "";   //（必）Tab类型。精品详情页传"like"，其它入口为空字符串
}
