/*
 * Serializable book metadata bean, almost all nullable fields, with a few nested serializable
 * holder types. discountLimitDescription is its only logic: it parses discountEndtime, compares it
 * with the current time, and returns a prefixed countdown string only when userStatus and
 * bookdiscount hold specific values; every other path, including a parse failure, yields null.
 */
package com.xx.reader.api.bean

import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.ixlefen.baseutil.YWTimeUtil
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale

class BookInfo : Serializable {
    var appVersion: String? = null
    var author: String? = null// 作者昵称
    var wordscount: Long? = 0// 总字数
    var path: String? = null// 书籍路径
    var id: Long? = null// 书籍ID
    var title: String? = null// 书名
    var version: Long? = 0
    var isbn: String? = null
    var eventmsg: String? = null
    var fileformat: String? = null
    var discountEndtime: String? = null
    var intro: String? = null// 书籍简介
    var copyright: String? = null
    var userStatus: Int? = null
    var bookCover: String? = null// 封面图片
    var publishtime: String? = null// 出版年月
    var needrc: Boolean? = false
    var from: Int? = 0
    var authoricon: String? = null
    var createTime: String? = null
    var price: Int? = null// 书籍定价
    var encodingStr: String? = null
    var updateDate: String? = null
    var authorid: String? = null
    var downloadtype: DownloadType? = null
    var bookdiscount: Int? = null
    var buytype: BuyType? = null
    var unitprice: Int? = 0
    var free: Int? = 0
    var isfinished: Int? = 0
    var isOnlineBook: Boolean? = true
    var authoSign: String? = null// 作者签名
    var authorQurl: String? = null
    var discountStarttime: String? = null
    /**
     * Defaults to a two-slot array holding nulls, so readers must null-check each element.
     */
    var tags: Array<TagObject?> = arrayOfNulls<TagObject>(2)
    /**
     * Marks the backing field transient, so Java serialization skips the Drawable and it is null
     * after deserialization.
     */
    @Transient
    var authorIconDrawable: Drawable? = null// 作者头像
    var totalChapters: Int? = 0
    var drm: Int? = 0
    var bookCommentsCount: Int? = 0
    var lastupdatechapterid: Long? = 0
    var isVipOnly: Int = 0
    class TagObject : Serializable {
        var tagId: Long = 0
        var tagShortName: String = ""
    }

    /**
     * 获取限免描述
     */
    fun discountLimitDescription(): String? {
        // A null or empty end time returns null before any parsing.
        if (TextUtils.isEmpty(discountEndtime)) {
            return null
        }
        try {
            // The pattern must match the string exactly; a mismatch throws ParseException, which
            // the catch below turns into a null result. Parsing uses the default time zone.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            val date = inputFormat.parse(discountEndtime!!)
            val endTimeLong = date?.time ?: 0L
            val now = System.currentTimeMillis()
            // Example: if the end time is 5000 ms after now, remaining is 5000 and the check
            // passes; any past end time gives a negative value and null.
            val remaining = endTimeLong - now
            val description = YWTimeUtil.formatCountdown(endTimeLong)
            //仅在书籍限免状态中返回描述
            if (userStatus == 3) {
                if (remaining > 0 && !TextUtils.isEmpty(description)) {
                    // A null bookdiscount likewise is not equal to 0, so no description is
                    // returned.
                    if (bookdiscount == 0) {
                        return "限免还剩$description"
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    class DownloadType : Serializable {
        var txt: Int? = 0
    }

    class BuyType : Serializable {
        var txt: Int? = 0
    }
}
