/*
 * Holds the data for one club post row. ClubListItemViewDelegate reads only the public fields. The
 * private ones are stored but never read in this class.
 */
package com.xx.reader.bookstore.detail.vm

import com.xx.reader.bookstore.detail.bean.BookDetailClubBean

class ClubListViewModel(
    private val commentId:String? = null,
    val replyToName:String? = null,
    private val postTitle:String? = null,
    private val title:String? = null,
    val content:String?= null,
    var contentType:Int? = null,
    private val isHot:Boolean= false,
    private val avatarUrl:String? = null,
    val likeCount:Int= 0,
    val replyCount:Int= 0,
    private val showAvatar:Boolean= false,
    private val showReply:Boolean= false,
    private val tagText:String? = null,
    val praised:Boolean = false,
    private val createTime:String? = null,
    val user:BookDetailClubBean.User? = null,
    private val pictureUrl:String? = null,
    val imageContents:List<BookDetailClubBean.ImageContentList>? = null
) {
}
