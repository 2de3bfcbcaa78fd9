/*
 * Requests one page of role audio comments for a given book, chapter, paragraph, role and UGC
 * item, with sort type and paging. The full query URL is built once at construction and stored in
 * the base task's mUrl, and the listener is handed to the ReaderProtocolJSONTask base.
 */
package com.xx.reader.ugc.role.goldedsentence.task

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class GetGoldenSentenceTask(ugcId: String, cbid: String, ccid: String, paraIndex: Int,
                            sortType: Int, page: Int, pageSize: Int, roleId: String,
                            listener: ReaderJSONNetTaskListener?) : ReaderProtocolJSONTask(listener) {

    private val ugcId: String
    private val cbid: String
    private val ccid: String
    private val paraIndex: Int
    private val sortType: Int
    private val page: Int
    private val pageSize: Int
    private val roleId: String

    init {
        this.ugcId = ugcId
        this.cbid = cbid
        this.ccid = ccid
        this.paraIndex = paraIndex
        this.sortType = sortType
        this.page = page
        this.pageSize = pageSize
        this.roleId = roleId
        // Parameters are appended in fixed order after the role audio comment page URL, as given.
        // For example, page 2 with pageSize 20 ends the URL with &page=2&pageSize=20.
        mUrl = ServerUrl.Role.roleAudioCommentPageUrl + "?cbid=" + cbid + "&ccid=" + ccid +
                "&ugcId=" + ugcId + "&roleId=" + roleId + "&paraIndex=" + paraIndex + "&sortType=" + sortType +
                "&page=" + page + "&pageSize=" + pageSize
    }

    /**
     * GET is used, so the parameters travel only in the query string built above.
     */
    override fun getRequestMethod(): String {
        return "GET"
    }

    override fun getContentType(): String {
        return "application/json"
    }
}
