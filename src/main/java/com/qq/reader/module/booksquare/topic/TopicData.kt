/*
 * Holds one book-square topic as a parcelable, Gson-mapped bean that the topic list view reads and
 * the topic editor fills in. It builds a one-line summary from the counts, joins the selected tag
 * ids, and saves or restores the editable fields through JSON. Only title, desc, picPath, picUrl
 * and the tags make that round trip; a topic rebuilt by createFromJsonStr gets the constructor
 * defaults for id, counts, isEdit, prefer and isPostSupportPic.
 */
package com.qq.reader.module.booksquare.topic

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.YWStringUtil
import com.qq.reader.common.utils.logE
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.booksquare.data.BaseBean
import com.qq.reader.module.booksquare.topic.commit.BookSquareTagSelectorDialog
import com.qq.reader.module.booksquare.topic.list.BookSquareTopicListItemView
import kotlinx.android.parcel.Parcelize
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

@Parcelize
data class TopicData @JvmOverloads constructor(
        @SerializedName("topicId") override var id: String = "",
        override var title: String = "",
        var desc: String = "",
        var picPath: String = "",
        override var picUrl: String = "",
        @SerializedName("childNum") val postCount: Long = 0L,       // 帖子数量
        @SerializedName("focusNum") val followCount: Long = 0L,     // 关注数量
        @SerializedName("visitNum") val seenCount: Long = 0L,       // 浏览数量
        val selectedTagList: List<BookSquareTagSelectorDialog.TagItem> = arrayListOf(), // 已选标签
        var isEdit: Boolean = false,

        override var prefer: Int = 1,
        var isPostSupportPic: Boolean = false,  // 是否支持图文
) : BaseBean(), Parcelable, BookSquareTopicListItemView.IBookSquareViewData {

    /**
     * Shows the post count first and, when there are posts, at most one more item: views if over
     * 200, otherwise followers if over 10. For example, postCount 5, seenCount 150 and followCount
     * 20 give the formatted 5, then "帖子·", then the formatted 20 and "人关注". A postCount of zero or
     * less gives only "暂无帖子", and the other counts are ignored.
     */
    override val topicExtraInfo: String
        get() {
            val info = YWStringUtil.getBuilder()
            if (postCount <= 0) {
                info.append("暂无帖子")
            } else {
                info.append(StringFormatUtil.formatCount(postCount)).append("帖子")

                if (seenCount > 200) {
                    info.append("·").append(StringFormatUtil.formatCount(seenCount)).append("人看过")
                } else if (followCount > 10) {
                    info.append("·").append(StringFormatUtil.formatCount(followCount)).append("人关注")
                }
            }

            return info.toString()
        }

    /**
     * Joins the ids of the selected tags with commas, so ids 3 and 7 give "3,7".
     */
    fun combineTagId(): String {
        val tagIds = YWStringUtil.getBuilder()
        selectedTagList.forEach {
            tagIds.append(it.id).append(",")
        }
        // Removes the trailing comma. The check stops deleteCharAt from being called with -1 when
        // the builder is empty.
        if (tagIds.isNotEmpty()) {
            tagIds.deleteCharAt(tagIds.length - 1)
        }
        return tagIds.toString()
    }

    /**
     * Any exception while building the object is logged, and null is returned instead of a
     * half-filled object.
     */
    fun toJson(): JSONObject? {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("title", title)
            jsonObject.put("desc", desc)
            jsonObject.put("picPath", picPath)
            jsonObject.put("picUrl", picUrl)
            val tagArray = JSONArray()
            selectedTagList.forEach {
                tagArray.put(it.toJson())
            }
            jsonObject.put("tagArray", tagArray)
            return jsonObject
        } catch (e: Exception) {
            Logger.e(TAG, "toJsonStr | error = ${e.message}")
            return null
        }
    }

    companion object {
        private const val TAG = "TopicData"

        /**
         * 从Json解析TopicData
         */
        @JvmStatic
        fun createFromJsonStr(jsonStr: String?): TopicData? {
            // A null or empty string returns null without any parsing.
            if (jsonStr.isNullOrEmpty())
                return null
            try {
                val jsonObject = JSONObject(jsonStr)
                val title = jsonObject.optString("title", "")
                val desc = jsonObject.optString("desc", "")
                val picPath = jsonObject.optString("picPath", "")
                val picUrl = jsonObject.optString("picUrl", "")
                val tagArray = jsonObject.optJSONArray("tagArray")
                // A missing tagArray leaves tagList null, and it becomes an empty list below.
                // Entries that parseJson turns into null are skipped. The do-while loop runs only
                // when count is above zero, so an empty array gives an empty list.
                val tagList = tagArray?.let {
                    val arrayList = arrayListOf<BookSquareTagSelectorDialog.TagItem>()
                    val count = it.length()
                    if (count > 0) {
                        var i = 0
                        do {
                            val tagItem = BookSquareTagSelectorDialog.TagItem.parseJson(it.optJSONObject(i))
                            if (tagItem != null)
                                arrayList.add(tagItem)
                        } while (++i < count)
                    }
                    return@let arrayList
                }
                return TopicData(
                        title = title,
                        desc = desc,
                        picPath = picPath,
                        picUrl = picUrl,
                        selectedTagList = tagList ?: arrayListOf()
                )
            } catch (e: Exception) {
                "createFromJsonStr | error = ${e.message}".logE(TAG)
            }
            // Reached only after malformed JSON or another parsing failure has been logged.
            return null
        }
    }
}
