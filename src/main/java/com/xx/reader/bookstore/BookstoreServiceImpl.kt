/*
 * Implements the bookstore service as one shared object: four methods fetch JSON and report back
 * through a CommonCallback, one sends a request with no reply handling, and three open a screen or
 * dialog. Each fetch builds its listener first, then sets the URL with query parameters, then
 * queues the task on ReaderTaskHandler. When data arrives, the listener parses it with Gson.
 * Success needs a parsed response whose code is 0. Every failure reaches the callback as -1 with a
 * fixed message, so callers cannot tell a server error code from unreadable JSON. The object keeps
 * no mutable state.
 */
package com.xx.reader.bookstore

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookEndPageAdvInfo
import com.xx.reader.api.bean.BookEndPageBookCardInfo
import com.xx.reader.api.bean.BookEndPageMoreBookInfo
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.BookRolesInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.api.service.IBookstoreService
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.bookshelf.task.GetAdvTask
import com.xx.reader.bookstore.detail.BookDetailActivity
import com.xx.reader.chapter.XXDirectoryBottomSheetDialog
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetListenerTask
import com.ixlefen.component.task.ordinal.ReaderNetTaskListener
import java.io.InputStream

object BookstoreServiceImpl : IBookstoreService {
    /**
     * Tag for the Logger calls in openBookDetail, openBookReader and followBook.
     */
    val logTag = "BookstoreServiceImpl"

    /**
     * 加载书末页书籍卡片
     */
    override fun loadBookEndCard(cbid: Long?, pageNum: Int?, pageSize: Int?, callback: CommonCallback<BookEndPageBookCardInfo>?) {
        // The listener owns both outcomes: onConnectionError for transport failures, and
        // onConnectionRecieveData for parsing and dispatch to the callback.
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(readerProtocalJSONTask: ReaderProtocolTask?, e: Exception?) {
                callback?.onFailed(-1, "connection exception.")
            }

            override fun onConnectionRecieveData(readerProtocalJSONTask: ReaderProtocolTask?, content: String?, time: Long) {
                // TextUtils.isEmpty is true for null as well as "", so neither reaches Gson; both
                // are reported as a parse failure.
                if (TextUtils.isEmpty(content)) {
                    callback?.onFailed(-1,"json parse exception.")
                    return
                }

                // The anonymous TypeToken subclass keeps the full generic type, so Gson fills data
                // as BookEndPageBookCardInfo rather than a generic map.
                val type = object : TypeToken<NetResult<BookEndPageBookCardInfo>>() {}.type
                val response = Gson().fromJson<NetResult<BookEndPageBookCardInfo>>(content, type)
                // The safe call makes a null parse result fail this check, just like any nonzero
                // code. Only data, not the wrapper, goes to onSuccess.
                if (response?.code == 0) {
                    callback?.onSuccess(response.data)
                } else {
                    callback?.onFailed(-1,"json parse exception.")
                }
            }
        })
        // Kotlin templates print null parameters as the text null. For example, cbid 123, pageNum
        // 1 and pageSize 10 give ?cbid=123&pageNum=1&pageSize=10.
        task.setUrl(ServerUrl.ReadPage.recommendOverTopUrl + "?cbid=$cbid&pageNum=$pageNum&pageSize=$pageSize")
        // The URL is set before queueing, so the task already has its address when the handler
        // takes it.
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * 加载书末页广告
     */
    override fun loadBookEndAdv(adPosition: String, callback: CommonCallback<BookEndPageAdvInfo>?) {
        // GetAdvTask receives adPosition as its second constructor argument; this method builds no
        // URL itself.
        val advTask = GetAdvTask(object :ReaderJSONNetTaskListener {
            override fun onConnectionError(readerProtocalJSONTask: ReaderProtocolTask?, e: Exception?) {
                callback?.onFailed(-1, "connection exception.")
            }

            override fun onConnectionRecieveData(readerProtocalJSONTask: ReaderProtocolTask?, content: String?, time: Long) {
                if (TextUtils.isEmpty(content)) {
                    callback?.onFailed(-1,"json parse exception.")
                    return
                }

                // The ad response is parsed straight into BookEndPageAdvInfo with no NetResult
                // wrapper. Its own code field decides success, and the whole bean is passed on.
                val type = object : TypeToken<BookEndPageAdvInfo>() {}.type
                val response = Gson().fromJson<BookEndPageAdvInfo>(content, type)
                if (response?.code == 0) {
                    callback?.onSuccess(response)
                } else {
                    callback?.onFailed(-1,"json parse exception.")
                }
            }
        }, adPosition)
        ReaderTaskHandler.getInstance().addTask(advTask)
    }

    /**
     * 显示目录bottom sheet dialog
     */
    override fun showChapterList(
        activity: FragmentActivity?,
        info: BookInfo?,
        selectChapterId: Long?,
        selectChapterIndex: Int?,
        listener: IOnItemClickListener<ChapterInfo>?
    ) {
        // If activity or info is null, nothing is shown and the listener is never called. The
        // dialog takes the index before the id, the reverse of this method's parameter order.
        if (activity != null && info != null) {
            XXDirectoryBottomSheetDialog.show(activity, info, selectChapterIndex, selectChapterId, listener)
        }
    }

    /**
     * 打开书籍详情
     */
    override fun openBookDetail(context: Context?, cbid: Long?, similarBook: Boolean?, bookAlias: String?) {
        // An Application or Service context is rejected, because only an Activity passes. After
        // this check, cbid is smart-cast to a non-null Long.
        if (null == context || null == cbid || context !is Activity) {
            Logger.w(logTag, "openBookDetail failed.")
            return
        }
        //打开书籍详情页
        BookDetailActivity.launch(context, cbid.toString(), similarBook, bookAlias)
    }

    /**
     * 打开书籍角色列表
     */
    override fun openBookReader(context: Context?, cbid: Long?) {
        // Despite the method name, this opens the role list, as the warning text says.
        if (null == context || null == cbid || context !is Activity) {
            Logger.w(logTag, "openBookRoleList failed.")
            return
        }
        // cbid is passed as its decimal string.
        JumpActivityUtil.openBookRoleList(context, cbid.toString())
    }

    /**
     * 查询书籍角色
     */
    override fun queryBookRoles(cbid: Long?, callback: CommonCallback<BookRolesInfo>?) {
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(readerProtocalJSONTask: ReaderProtocolTask?, e: Exception?) {
                callback?.onFailed(-1, "connection exception.")
            }

            override fun onConnectionRecieveData(readerProtocalJSONTask: ReaderProtocolTask?, content: String?, time: Long) {
                if (TextUtils.isEmpty(content)) {
                    callback?.onFailed(-1,"json parse exception.")
                    return
                }

                // Same parse-and-check flow as loadBookEndCard, with BookRolesInfo as the data
                // type.
                val type = object : TypeToken<NetResult<BookRolesInfo>>() {}.type
                val response = Gson().fromJson<NetResult<BookRolesInfo>>(content, type)
                if (response?.code == 0) {
                    callback?.onSuccess(response.data)
                } else {
                    callback?.onFailed(-1,"json parse exception.")
                }
            }
        })
        // Only cbid is sent. A null cbid becomes the text null in the query.
        task.setUrl(ServerUrl.ReadPage.roleListUrl + "?cbid=$cbid")
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * 查询更多书籍
     */
    override fun queryMoreBooks(cbid: Long?, callback: CommonCallback<BookEndPageMoreBookInfo>?){
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(readerProtocalJSONTask: ReaderProtocolTask?, e: Exception?) {
                callback?.onFailed(-1, "connection exception.")
            }

            override fun onConnectionRecieveData(readerProtocalJSONTask: ReaderProtocolTask?, content: String?, time: Long) {
                if (TextUtils.isEmpty(content)) {
                    callback?.onFailed(-1,"json parse exception.")
                    return
                }

                val type = object : TypeToken<NetResult<BookEndPageMoreBookInfo>>() {}.type
                // Same NetResult flow, with BookEndPageMoreBookInfo as the data type.
                val response = Gson().fromJson<NetResult<BookEndPageMoreBookInfo>>(content, type)
                if (response?.code == 0) {
                    callback?.onSuccess(response.data)
                } else {
                    callback?.onFailed(-1,"json parse exception.")
                }
            }
        })
        // This uses the loop recommendation URL with cbid alone, unlike loadBookEndCard's paged
        // URL.
        task.setUrl(ServerUrl.ReadPage.recommendOverLoopUrl + "?cbid=$cbid")
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * 清除章末提醒
     */
    override fun followBook(cbid: Long?, roleType: Int?) {
        // This is a fire-and-forget request. A successful response stream is ignored, and the
        // caller gets no result either way.
        val requestTask = ReaderProtocolTask(object : ReaderNetTaskListener {
            override fun onConnectionReceiveData(task: ReaderNetListenerTask?, inputStream: InputStream?, time: Long) {

            }

            override fun onConnectionError(task: ReaderNetListenerTask?, e: Exception?) {
                // A failure is only logged, with cbid and roleType for context. The message uses
                // the remind-clearing wording that the method's KDoc also uses.
                Logger.i(
                    logTag,
                    "clearChapterEndRemind Fall!!! message:" + e?.message + "  cbid:" + cbid + " roleType:" + roleType + " exception:" + e,
                    true
                )
            }
        })
        // String.format fills the URL's placeholders with cbid and then roleType, in that order. A
        // null argument is formatted as the text null.
        requestTask.url = String.format(ServerUrl.ReadPage.clearReadPageRemindUrl,cbid,roleType)
        ReaderTaskHandler.getInstance().addTask(requestTask)
    }
}
