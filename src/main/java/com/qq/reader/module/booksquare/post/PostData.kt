/*
 * Models a book-square post, with its books, pictures and honor tags, as Gson-mapped parcelable
 * beans that several item views read through their data interfaces. Server JSON is parsed by
 * createFromJsonStr and written back by toJson, both through GSONUtil, and the SerializedName keys
 * set the wire names. BookData converts to and from BookListBook, and both directions fold any
 * book type other than 2 or 3 to 1. Reply count, thumb state, follow status and edit mode are
 * mutable fields that are updated in place on the same instance.
 */
package com.qq.reader.module.booksquare.post

import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.qq.reader.common.utils.logError
import com.qq.reader.module.booklist.common.BookListBook
import com.qq.reader.module.booksquare.data.BaseBean
import com.qq.reader.module.booksquare.data.User
import com.qq.reader.module.booksquare.post.list.BookSquarePostListItemView
import com.qq.reader.module.booksquare.post.main.BookSquarePostDetailBookItemView
import com.qq.reader.module.booksquare.post.main.BookSquarePostDetailItemView
import com.qq.reader.module.booksquare.post.main.BookSquarePostDetailTimeItemView
import com.qq.reader.module.booksquare.utils.BookUtil
import com.qq.reader.module.booksquare.utils.JsonObjectToStringDeserialize
import com.ixlefen.reader.zebra.utils.GSONUtil
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject
import kotlin.math.max

/**
 * #作品数据类 Parcelize实现Parcelable
 */
@Parcelize
data class PostData @JvmOverloads constructor(

    @SerializedName("postId")
    override var id: String = "",  // 文章id

    @SerializedName("user")
    override val publisher: User = User.emptyUser,    // 发布者信息

    override val publishTime: Long = 0L,       // 发布时间

    // 动态标题
    override var title: String = "",

    // 动态内容
    @SerializedName("content")
    override var desc: String = "",

    // 回复数量
    var replyCount: Long = 0L,

    // 点赞数量
    @SerializedName("agreeCount")
    override var thumbCount: Long = 0L,

    // 动态显示的书籍列表
    @SerializedName("books")
    override val bookList: List<BookData> = ArrayList(),

    // 动态中上传并展示的图片列表
    @SerializedName("images")
    override val picList: MutableList<PicData> = ArrayList(),

    // 荣誉标签列表
    @SerializedName("honors")
    override val honorList: List<HonorData> = emptyList(),

    // 是否点赞
    @SerializedName("isAgree")
    var isThumbUpInt: Int = 0,

    @SerializedName("focusStatus")
    override var followStatus: Int = 0,     // 关注状态

    // 话题ID
    override val topicId: String = "",

    /**
     * 是否编辑模式
     */
    var isEdit: Boolean = false

) : BaseBean(), Parcelable, BookSquarePostDetailItemView.IBookSquareViewData,
    BookSquarePostDetailTimeItemView.IBookSquareViewData,
    BookSquarePostListItemView.IBookSquareViewData {

    /**
     * Exposes isThumbUpInt as a Boolean. Only the value 1 reads as true, so 0, 2 or -1 from the
     * server all read as false. Setting it writes back 1 or 0.
     */
    override var isThumbUp: Boolean
        get() = isThumbUpInt == 1
        set(thumbUp) {
            isThumbUpInt = if (thumbUp) 1 else 0
        }

    /**
     * Adds num with no clamping. subReplyCount is the counterpart that guards against going below
     * zero.
     */
    fun addReplyCount(num: Int) {
        replyCount += num
    }

    fun subReplyCount(num: Int) {
        // Clamps at zero, so removing more replies than are counted, e.g. 3 minus 5, leaves 0
        // instead of -2.
        replyCount = max(0L, replyCount - num)
    }

    /**
     * Serializes through GSONUtil and then reparses with JSONObject, so the keys follow the
     * SerializedName names such as postId and content. Any failure is logged under TAG and yields
     * null instead of throwing.
     */
    fun toJson(): JSONObject? {
        return try {
            JSONObject(GSONUtil.toJson(this))
        } catch (e: Exception) {
            "toJsonStr | error = ${e.message}".logError(
                TAG
            )
            null
        }
    }

    /**
     * A post counts as empty only when title, content, books and pictures are all empty.
     * Publisher, topic and counts are ignored, so a default PostData() is empty.
     */
    fun isEmpty(): Boolean {
        return title.isEmpty() && desc.isEmpty() && bookList.isEmpty() && picList.isEmpty()
    }

    /**
     * One book shown in a post. It reads its wire names from the SerializedName keys and can be
     * turned into a BookListBook and back.
     */
    @Parcelize
    data class BookData(

        override val bid: Long = 0L,   // 书籍id

        override val type: Int = 1,   // 书籍类型，默认1

        // 书名
        @SerializedName("title")
        override val name: String = "",

        // 作者名
        @SerializedName("author")
        val authorName: String = "",

        // 图片url
        @SerializedName("cover")
        override val coverUrl: String = "",

        // 推荐理由
        @SerializedName("recommendReason")
        override var recommend: String = "",

        // 二级分类名
        val category2Name: String = "",

        // 三级分类名
        val category3Name: String = "",

        // 是否完结
        val finished: Int = 0,

        // 收费类型
        @SerializedName("free")
        val freeType: Int = 0,

        // 书籍形式
        val form: Int = 0,

        // 阅读人数
        val readCount: Long = 0,

        @SerializedName("tags")
        val tagList: List<String> = emptyList(),

        // 章节数
        @SerializedName("totalChapters")
        val chapterCount: Int = 0,

        // 书籍字数
        @SerializedName("totalWords")
        val wordCount: Int = 0,

        @JsonAdapter(JsonObjectToStringDeserialize::class)
        @SerializedName("stat_params")
        override val statParams: String? = null,

        // 是否加入书架
        override var isInShelf: Boolean = false
    ) : BaseBean(),
        Parcelable,
        BookSquarePostDetailBookItemView.IBookSquareViewData,
        BookSquarePostListItemView.IBookSquareViewData.IBookViewData {

        /**
         * Recomputed on every read from this book's current fields by BookUtil.
         */
        override val extraInfo: String
            get()= BookUtil.buildInfoText(this)

        /**
         * Maps freeType 1 to tag type 10, and every other value, including the default 0, to 0.
         */
        override val tagType: Int
            get() {
                return when (freeType) {
                    1 -> 10
                    else -> 0
                }
            }

        fun convertToBookListBook(): BookListBook {
            // Only types 2 and 3 are kept, and 1 or any other value, e.g. 0 or 7, becomes 1.
            // createFromBookListBook folds the same way, so a round trip keeps the type.
            val tmpType = when (type) {
                2 -> 2
                3 -> 3
                else -> 1
            }

            // Copies fields one to one. this@BookData qualifies names that BookListBook also has,
            // so the values come from the book and not the receiver. tagList, freeType, readCount,
            // chapter and word counts, statParams and isInShelf are not carried over.
            return BookListBook().apply {
                bookId = bid
                bookType = tmpType
                bookName = name
                bookAuthor = authorName
                coverUrl = this@BookData.coverUrl
                recommendReason = recommend
                categoryName = category2Name
                categoryNameV3 = category3Name
                finished = this@BookData.finished
                form = this@BookData.form
            }
        }

        companion object {

            @JvmStatic
            fun createFromBookListBook(bookListBook: BookListBook): BookData {

                // Same type folding as convertToBookListBook. Below, null strings from
                // BookListBook become empty strings to fit the non-null fields.
                val bookType: Int = when (bookListBook.bookType) {
                    2 -> 2
                    3 -> 3
                    else -> 1
                }

                return BookData(
                    bookListBook.bookId,
                    bookType,
                    bookListBook.bookName ?: "",
                    bookListBook.bookAuthor ?: "",
                    coverUrl = bookListBook.coverUrl ?: "",
                    recommend = bookListBook.recommendReason ?: "",
                    category2Name = bookListBook.categoryName ?: "",
                    category3Name = bookListBook.categoryNameV3 ?: "",
                    finished = bookListBook.finished,
                    form = bookListBook.form
                )
            }

        }

    }

    /**
     * A picture attached to a post, known by a local path, a network url, or both.
     */
    @Parcelize
    data class PicData @JvmOverloads constructor(

        val id: Long = 0,

        // 本地图片路径
        var path: String = "",

        // 网络图片url
        var url: String = "",

        // 图片宽度
        val width: Int = 0,

        // 图片高度
        val height: Int = 0,

        // 图片状态
        val status: Int = 0

    ) : BaseBean(), Parcelable {

        /**
         * A picture counts as a network picture as soon as url is set, even when a local path is
         * also present.
         */
        fun isNetPic(): Boolean {
            return url.isNotEmpty()
        }

        /**
         * Prefers url over path. With both empty it throws IllegalStateException, so callers need
         * at least one of them set.
         */
        fun getUrlOrPath(): String {
            return when {
                url.isNotEmpty() -> url
                path.isNotEmpty() -> path
                else -> throw IllegalStateException("picData must has picPath or picUrl")
            }
        }
    }

    /**
     * An honor tag on the post, whose name is read from the "title" key.
     */
    @Parcelize
    data class HonorData(

        @SerializedName("title")
        val name: String = "",
        val type: Int = 0         // 荣誉标签类型

    ) : BaseBean(), Parcelable

    companion object {

        private const val TAG = "PostData"

        // 空数据
        private val empty = PostData()

        /**
         * Each call returns the one instance built with all defaults, so callers share it and its
         * isEmpty() is true.
         */
        fun getEmpty(): PostData {
            return empty
        }

        /**
         * Null or empty input returns null without parsing, and parse failures are logged and also
         * return null, so callers cannot tell the two cases apart. Every constructor parameter has
         * a default, so Kotlin emits a no-argument constructor, and fields absent from the JSON
         * keep their defaults.
         */
        @JvmStatic
        fun createFromJsonStr(jsonStr: String?): PostData? {
            return try {
                jsonStr?.takeIf { it.isNotEmpty() }?.let {
                    GSONUtil.fromJson(jsonStr, PostData::class.java)
                }
            } catch (e: Exception) {
                "createFromJsonStr | error = ${e.message}".logError(
                    TAG
                )
                null
            }
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class FollowStatus
}
