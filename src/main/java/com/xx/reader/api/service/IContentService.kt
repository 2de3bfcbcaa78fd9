/*
 * Book content features include book and chapter metadata, chapter purchase and download, coupons,
 * marks, shelf and subscription changes, and media text attached to chapters. Several members come
 * in pairs: a synchronous getter whose result may be null (getBookInfo, getChapterList) and an
 * asynchronous query that reports through a callback (queryBookInfo, queryChapterList). Media text
 * is addressed by a mediaKey string plus a Long chapter id across cacheMediaText, getMediaText,
 * getMediaTextList and queryMediaTextInfo. removeMediaCache, by contrast, takes only a nullable
 * String chapter id.
 */
package com.xx.reader.api.service

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.xx.reader.api.bean.AddBookMarkRequestParam
import com.xx.reader.api.bean.AddBookMarkResponse
import com.xx.reader.api.bean.AddMarkRequestParam
import com.xx.reader.api.bean.AddMarkResponse
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.BookMarkResponse
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.CouponExchangeResult
import com.xx.reader.api.bean.CouponListModel
import com.xx.reader.api.bean.MarkResponse
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.bean.medialine.MediaTextBaseBean
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.DownloadCallback
import com.xx.reader.api.listener.IChapterPurchaseCallback
import com.xx.reader.api.listener.OnDataPickedListener
import com.xx.reader.api.listener.OnDismissListener
import com.xx.reader.api.media.QueryMediaTextInfoListener

interface IContentService {
    fun queryBookInfo(bookId: Long?, callback: CommonCallback<BookInfo>?)
    fun getBookInfo(bookId: Long?): BookInfo?
    fun getChapterList(bookId: Long?): List<ChapterInfo>?
    fun queryChapterList(bookId: Long?, callback: CommonCallback<List<ChapterInfo>>?)
    fun setAutoDownload(context: Context?, isDownload: Boolean)
    fun cacheMediaText(mediaKey: String, chapterId: Long, info: MediaTextBaseBean)
    /**
     * Raw chapter bytes go in and come out, and both may be null; the chapter id is a String here
     * while most members use Long.
     */
    fun transformContent(bookId: Long?, chapterId: String?, data: ByteArray?): ByteArray?
    fun showCouponPicker(
        fragmentManager: FragmentManager?,
        bookId: String,
        chapterIds: List<Long>,
        ccid: String?,
        count: Int,
        enable: Int,
        couponId: Int,
        callback: OnDataPickedListener<CouponListModel.CouponModel>?
    )

    /**
     * couponIds is nullable, so a purchase without coupons is a valid call; the callback may also
     * be null.
     */
    fun buyChapters(
        bookId: Long,
        chapterIds: List<Long>,
        buyActionType: Int,
        couponIds: List<String>?,
        buyAllActionType: Int,
        callback: IChapterPurchaseCallback?
    )

    /**
     * auto is a plain flag and the callback may be null, so a download can be started without
     * listening for its result.
     */
    fun downloadChapter(bookId: Long?, chapterId: Long?, auto: Boolean, callback: DownloadCallback?)
    /**
     * The callback receives the whole NetResult wrapper, not only the CouponExchangeResult.
     */
    fun exchangeCoupon(code: String?, bookName: String?, couponType: Int, callback: CommonCallback<NetResult<CouponExchangeResult>>?)
    fun isBookPurchased(bookId: Long?): Boolean
    fun isChapterPurchased(bookId: Long?, chapterId: Long?): Boolean
    /**
     * This method takes two separate Long ids, chapterId and logChapterId, and may return null.
     * getMediaTextList, by contrast, returns a non-null list for a key and chapter.
     */
    fun getMediaText(mediaKey: String, chapterId: Long, logChapterId: Long): MediaTextBaseBean?
    fun updateAutoBuy(bookId: Long?, autoBuy: Boolean, selfExemptionAutoBuy: Boolean)
    fun getMediaTextList(mediaKey: String, chapterId: Long): List<MediaTextBaseBean>
    /**
     * listener defaults to null, so Kotlin callers may omit it.
     */
    fun showBuyBatDownload(activity: FragmentActivity?, title: String?, bookId: Long?, listener: OnDismissListener? = null)
    fun queryChapterFree(chapterId: String?, callback: CommonCallback<Boolean>?)
    /**
     * Unlike the optional CommonCallbacks elsewhere, this listener is non-null, so every query has
     * a receiver.
     */
    fun queryMediaTextInfo(mediaKey: String, chapterId: Long, listener: QueryMediaTextInfoListener)
    /**
     * The method takes a list, so several books are removed in one call; the callback's result is
     * typed Any?.
     */
    fun removeBookShelf(bookIds: List<Long>, callback: CommonCallback<Any?>?)
    fun cancelSubscribe(bookId: Long, callback: CommonCallback<Any?>?)
    fun queryMarkStatus(bookId: Long, callback: CommonCallback<MarkResponse>?)
    fun addMark(param: AddMarkRequestParam, callback: CommonCallback<AddMarkResponse>?)
    fun queryBookMarks(bookId: Long, callback: CommonCallback<BookMarkResponse>?)
    /**
     * The coupon code is computed synchronously and may be null. Here ccid is a nullable Long,
     * while showCouponPicker takes ccid as a nullable String.
     */
    fun getCouponCode(ccid: Long?, count: Long?): String?
    fun openPurchaseCenter(activity: ComponentActivity?)
    fun addBookMark(param: AddBookMarkRequestParam, callback: CommonCallback<AddBookMarkResponse>?)
    /**
     * Both ids are Strings here, unlike the Long ids used by most other members.
     */
    fun jumpToChapter(activity: Activity?, bookId: String?, chapterId: String?)
    fun removeMediaCache(chapterId: String?)
    fun getBookTitle(bookId: Long?): String?
    fun showConfirmDialog(activity: FragmentActivity?, title: String?, content: String?, callback: ((Boolean) -> Unit)?)
    /**
     * Unlike showCouponPicker, this method requires a FragmentManager and title, and couponId may
     * be null.
     */
    fun showCouponDialog(fragmentManager:FragmentManager, title: String, enable:Int, couponId:Int?)
}
