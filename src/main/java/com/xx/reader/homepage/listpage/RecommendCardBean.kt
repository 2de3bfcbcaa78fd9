/*
 * Holds one recommendation card as read from JSON: book, author and recommender details, links,
 * image, and nested tag, honor, role and fragment lists.
 */
package com.xx.reader.homepage.listpage

import com.xx.reader.common.IgnoreProguard

class RecommendCardBean : IgnoreProguard() {

    /**
     * Every field is nullable and starts as null, so a key missing from the response leaves its
     * field null and each reader must check it.
     */
    var recommendId:Long?=null
    var type:String?=null
    var finished:Int?=null
    var author:String?=null
    var recommender:String?=null
    var recommendDate:String?=null
    var recommendTime:String?=null
    var recommendDesc:String?=null
    var title:String?=null
    var authorId:Long?=null
    var likeCount:Long?=null
    var totalWords:Long?=null
    var likeStatus:Boolean?=null
    var intro:String?=null
    var detailUrl:String?=null
    var cbid:String?=null
    var bookDetailUrl:String?=null
    var recDetailUrl:String?=null
    var recommendImage:String?=null
    var tags:List<RecommendCardTagBean>?=null
    var honors:List<RecommendCardHonorBean>?=null
    var roles:List<RecommendCardRoleBean>?=null
    var fragment:List<RecommendCardFragmentBean>?=null
    var today:Boolean?=null
}
