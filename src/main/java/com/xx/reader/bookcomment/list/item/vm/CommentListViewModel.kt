/*
 * Plain holder of the values CommentListItemViewDelegate reads when binding a row. Every field
 * defaults to null, false or 0.
 */
package com.xx.reader.bookcomment.list.item.vm

/**
 * userId and nickName are private, and no member here reads them.
 */
class CommentListViewModel(
    private val userId: String? = null,
    private val nickName: String? = null,
    val avatarUrl: String? = null,
    val userName: String? = null,
    val replyContent: String? = null,
    val replyTime: String? = null,
    val isAuthor: Boolean = false,
    val isCommentOfficer: Boolean = false,
    val isOwner: Boolean = false,
    val isHighlight: Boolean = false,
    val commentCount: Int = 0,
    val agreeCount: Int = 0,
    val images: List<String>? = null,
    val replyTitle: String? = null,
    val imageMoreTag: String? = null,
    val bookFansName: String?= null,
    val bookFansCount: Int?= null,
    val ipLocation : String? = null
)
