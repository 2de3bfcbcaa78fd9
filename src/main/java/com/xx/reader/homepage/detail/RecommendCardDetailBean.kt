/*
 * Holds the detail of one recommendation card: the recommendation itself, its book and author,
 * counts, and lists of tags, roles, fragments and honors. Every field is nullable and defaults to
 * null, so callers must check each one before use.
 */
package com.xx.reader.homepage.detail

import com.xx.reader.common.IgnoreProguard
import com.xx.reader.homepage.listpage.RecommendCardFragmentBean
import com.xx.reader.homepage.listpage.RecommendCardHonorBean
import com.xx.reader.homepage.listpage.RecommendCardRoleBean
import com.xx.reader.homepage.listpage.RecommendCardTagBean

class RecommendCardDetailBean : IgnoreProguard() {
    var recommendId:Long? = null
    var recommender:String? = null
    var recommendImage:String? = null
    var recommendTime:String? = null
    var recommendDesc:String? = null
    var recDetailUrl:String? = null
    var title:String? = null
    var author:String? = null
    var authorId:Long? = null
    var type:String? = null
    var totalWords:Long? = null
    var likeCount:Long? = null
    /**
     * Being a nullable Boolean, likeStatus has three states: true, false and unset.
     */
    var likeStatus:Boolean? = null
    var intro:String? = null
    var tags: List<RecommendCardTagBean>? = null
    var roles: List<RecommendCardRoleBean>? = null
    var cbid:String? = null
    var bookDetailUrl:String? = null
    var finished:Int? = null
    var fragment:List<RecommendCardFragmentBean>? = null
    var honors:List<RecommendCardHonorBean>? = null
}
