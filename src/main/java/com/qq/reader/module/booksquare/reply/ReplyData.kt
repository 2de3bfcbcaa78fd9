/*
 * Immutable-by-id reply record that Gson fills from server fields and that Parcelize lets pass
 * between Android components, serving as the view data for a reply list item. Server integer flags
 * (liked, featured) are exposed as booleans through property pairs that read and write the same
 * backing Int. A reply may carry one nested reply; only when replyType is 1 do the quote getters
 * read that nested reply's content and users. Equality and hashing use the id alone, so list
 * lookups match by id even after likes or flags change.
 */
package com.qq.reader.module.booksquare.reply

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.qq.reader.common.utils.DateTimeUtil
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.module.booksquare.data.BaseBean
import com.qq.reader.module.booksquare.data.User
import com.qq.reader.module.booksquare.reply.list.BookSquarePostReplyListItemView
import com.qq.reader.module.sns.reply.util.ReplyUtil
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlinx.android.parcel.Parcelize

/**
 * 功能描述：回复bean，回复有二层，第一层父级回复，第二层子级引用
 */
@Parcelize
data class ReplyData(

    @SerializedName("replyId")
    override val id: String = "",

    @SerializedName("user")
    override val publisher: User = User.emptyUser,

    @SerializedName("createTime")
    val publishTime: Long = 0,

    override val content: String = "",
    /**
     * 点赞数 服务器下发字段
     * 可以直接映射在UI上
     */
    @SerializedName("agreeCount")
    override var thumbCount: Long = 0,

    /**
     * 是否点赞 服务器下发字段
     */
    @SerializedName("isAgree")
    var isThumbUpInt: Int = 0,

    /**
     * 是否精华 服务器下发字段
     */
    @SerializedName("isTop")
    var isGodInt: Int = 0,

    /**
     * 热评
     */
    override var isHot: Boolean = false,

    /**
     * 父回复楼层
     */
    override val index: Int = -1,

    /**
     * 回复类型
     * @see ReplyData.ReplyType
     */
    val replyType: Int = 0,

    /**
     * 回复的 用户信息
     * 有可能为null
     */
    @SerializedName("replyUser")
    val replyUserInfo: User? = null,

    /**
     * 子回复
     * 有可能为null
     */
    @SerializedName("reply")
    val replyData: ReplyData? = null,

    override var title: String = "",

    @OptionType
    override var optionType: Int = 3000,
    @LoadStatus override var loadStatus: Int = 4000,
    override val postId: String = "",
    override val topicId: String = ""
) : BaseBean(), Parcelable, BookSquarePostReplyListItemView.IBookSquareViewData {

    /**
     * Source-only marker for replyType values; it adds no runtime check, so any Int is accepted.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ReplyType {
        companion object
    }

    /**
     * Field-by-field copy; publisher, replyUserInfo and the nested reply are passed as the same
     * references, not copied deeply.
     */
    constructor(replyData: ReplyData) : this(
        replyData.id,
        replyData.publisher,
        replyData.publishTime,
        replyData.content,
        replyData.thumbCount,
        replyData.isThumbUpInt,
        replyData.isGodInt,
        replyData.isHot,
        replyData.index,
        replyData.replyType,
        replyData.replyUserInfo,
        replyData.replyData,
        replyData.title,
        replyData.optionType,
        replyData.loadStatus,
        replyData.postId,
        replyData.topicId,
    )

    /**
     * Returns the count before the change, e.g. thumbCount 5 and inc 1 return 5 and leave 6; a
     * negative inc lowers it.
     */
    override fun addThumbCount(inc: Long): Long {
        val preCount = thumbCount
        thumbCount += inc
        return preCount
    }

    /**
     * Replaces the data-class equality so two instances with the same id but different counts or
     * flags compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ReplyData) {
            return other.id == id
        }
        return false
    }

    /**
     * Must stay in step with equals, which compares only id.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Builds the floor label followed by the formatted time, e.g. index 3 gives "3楼 " plus
     * DateTimeUtil output.
     */
    override val extraInfo: String
        get() {
            val sb = StringBuilder()
            sb.append(index).append("楼")
                .append(" ").append(
                    DateTimeUtil.formatTime(publishTime)
                )
            return sb.toString()
        }

    /**
     * Null unless replyType is 1; also null when that type has no nested reply.
     */
    override val originContent: String?
        get() {
            return if (replyType == 1) {
                replyData?.content
            } else null
        }

    /**
     * User the nested reply itself answered: needs this reply and the nested one both to have
     * replyType 1 and a non-null replyUserInfo, otherwise null.
     */
    override val replyReplyUser: ReplyUtil.UserNode?
        get() {
            return if (replyType == 1) {
                val replyData = replyData ?: return null
                if (replyData.replyType == 1) {
                    val replyReplyUser = replyData.replyUserInfo
                    if (replyReplyUser != null) {
                        ReplyUtil.UserNode(replyReplyUser.nickname, replyReplyUser.uid, replyReplyUser.isAuthor())
                    } else null
                } else null
            } else null
        }

    /**
     * Publisher of the nested reply, only for replyType 1 with a nested reply present.
     */
    override val replyUser: ReplyUtil.UserNode?
        get() = if (replyType == 1) {
            val replyData = replyData
            if (replyData != null) {
                ReplyUtil.UserNode(replyData.publisher.nickname, replyData.publisher.uid, replyData.publisher.isAuthor())
            } else null
        } else null

    /**
     * Only 1 reads as liked; any other server value reads false, and the setter writes back 1 or
     * 0.
     */
    override var isThumbUp: Boolean
        get() {
            return isThumbUpInt == 1
        }
        set(value) {
            isThumbUpInt = if (value) 1 else 0
        }

    override val isGod: Boolean
        /**
         * 暂用tag 1/0 代替true/false的状态
         */
        get() = isGodInt == 1

    /**
     * Writes through to isGodInt so the read-only isGod reflects it.
     */
    override fun setIsGod(isGod: Boolean) {
        isGodInt = if (isGod) 1 else 0
    }

    /**
     * Zero shows the fixed label; any other count, including negative, goes to
     * StringFormatUtil.formatCount.
     */
    override val thumbCountStr: String
        /**
         * 获取显示评数，若点赞数为0，返回【赞】
         */
        get() = if (thumbCount == 0L) "赞" else StringFormatUtil.formatCount(thumbCount)

    annotation class OptionType {
        companion object
    }

    annotation class LoadStatus {
        companion object
    }

}
