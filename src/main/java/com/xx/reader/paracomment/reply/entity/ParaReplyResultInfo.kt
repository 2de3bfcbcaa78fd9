/*
 * Result sent back when the reply page closes: built with the para id and like data, updated
 * through the setters while the page is in use, then flattened by toBundle.
 */
package com.xx.reader.paracomment.reply.entity

import android.os.Bundle

/**
 * 日论回复页面关闭时，返回给到H5所需数据
 */
class ParaReplyResultInfo(private var paraUgcId: String,
                          private var isSupport:Int = -1,
                          private var supportCount:Int = -1,
                          private var isDelPara:Boolean = false,
                          private var isReplyEmpty:Boolean = false,
                          private var replyUgcId:String? = null,
                          private var replyCreateTime:Long = -1,
                          private var replyContent:String? = null,
                          private var replyUserName: String? = null) {

    /**
     * Only isSupport is set to -1 here; every other field keeps its default.
     */
    constructor(paraUgcId: String) : this(paraUgcId, -1)

    /**
     * Fills the reply fields with the same defaults as the primary constructor: not deleted, not
     * empty, null strings and -1 time.
     */
    constructor(paraUgcId: String, isSupport: Int, supportCount: Int) :
            this(paraUgcId, isSupport, supportCount, false, false, null, -1, null, null)

    fun setReplyEmpty(isEmpty:Boolean){
        isReplyEmpty = isEmpty
    }

    fun setReplyUgcId(ugcId:String?){
        replyUgcId = ugcId
    }

    fun setReplyCreateTime(createTime:Long){
        replyCreateTime = createTime
    }

    fun setReplyContent(content:String?){
        replyContent = content
    }

    fun setReplyUserName(name: String?){
        replyUserName = name
    }

    fun setDelPara(isDel:Boolean){
        isDelPara = isDel
    }

    /**
     * Every key is written even when unset, so a reader sees -1 for unknown support data and time,
     * and null for the unset strings.
     */
    fun toBundle():Bundle = Bundle().apply {
        this.putString("paraUgcId",paraUgcId)
        this.putInt("isSupport",isSupport)
        this.putInt("supportCount",supportCount)
        this.putBoolean("isReplyEmpty",isReplyEmpty)
        this.putString("replyUgcId",replyUgcId)
        this.putLong("replyCreateTime",replyCreateTime)
        this.putString("replyContent",replyContent)
        this.putString("replyUserName",replyUserName)
        this.putBoolean("isDelPara",isDelPara)
    }

    override fun toString(): String {
        return "ParaReplyResultInfo(paraUgcId='$paraUgcId', isSupport=$isSupport, supportCount=$supportCount, isReplyEmpty=$isReplyEmpty, replyUgcId=$replyUgcId, replyCreateTime=$replyCreateTime, replyContent=$replyContent, replyUserName=$replyUserName)"
    }


}
