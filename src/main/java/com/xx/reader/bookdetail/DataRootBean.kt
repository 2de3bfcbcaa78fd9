package com.xx.reader.bookdetail

import com.google.gson.annotations.SerializedName
import com.xx.reader.common.IgnoreProguard

/**
 * Every field except preCollect is nullable, so readers must handle absent data.
 */
class DataRootBean: IgnoreProguard() {
    var cbid: Long? = null
    var title: String? = null  // 书名
    var categoryShortName: String? = null // 分类的简称
    var firstChapter: FirstChapter? = null // 首章内容
    var author: String? = null // 作者名
    var intro: String? = null // 内容简介
    var totalWords: Long? = null // 总字数
    var readNum: Long? = null // 阅读量
    var finished: Int? = null // 连载状态
    var authorId: String? = null // 作者id
    var favorNum: Long? = null // 想读人数
    var avatar: String? = null // 作者头像
    var tags: List<BookTag>? = null // 标签
    /**
     * Parsing follows the "chapinfo" key, so renaming the property alone leaves parsing unchanged.
     */
    @SerializedName("chapinfo")
    var chapterInfo: ChapterInfo? = null // 章节（更新）信息
    var detailmsg: DetailMsg? = null // 详细信息
    var copyrightInfo: String? = null // 版权声明
    /**
     * Non-null, so an absent key leaves the default 0.
     */
    var preCollect: Int = 0   // 是否有未使用券
    /**
     * False when the key is absent, but an explicit JSON null still yields null.
     */
    var isBoutique: Boolean? = false // 是否是精选
    var rankTags: List<RankTag>? = null // 作品曝光入口标签
    var adverInfo: BookDetailADInfo? = null // 广告位信息
    var bookFansRankUrl: String? = null // 书籍详情页书迷榜入口
    var newUserText: String? = null // 新手礼包
    var drm: Int? = null
    var expireTime: Long? = null
    var expRec: ExpRec? = null //体验区内容
    var authorRec: AuthorRec? = null //书籍详情页作者推荐
    var authorQurl: String? = null //作者跳转链接
    var fansNum: Int? = null // 粉丝数量
    var honors: Honors? = null // 荣誉信息
}
