/*
 * All list loading goes through one load handler chosen at launch. The page frame's data callbacks
 * and its refresh and load-more requests are forwarded to it, falling back to the base fragment
 * only while no handler is set. The reply button opens a dialog that sends through the view model
 * and refreshes through the handler on success. The comment it replies to has to be handed in
 * through setBookComment first.
 */
package com.xx.reader.bookcomment.detail

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.qq.reader.module.replyboard.CommonReplyDialog
import com.qq.reader.module.replyboard.ReplySendListener
import com.qq.reader.module.replyboard.tools.BaseExtToolsBundle
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ReaderToast
import com.xx.reader.bookcomment.detail.bean.AnchorInfo
import com.xx.reader.bookcomment.detail.bean.BookComment
import com.xx.reader.utils.XXResponseBody
import com.ixlefen.reader.zebra.loader.ObserverEntity

/**
 * 书评详情页（路由 /book_comment/detail）：书评正文与回复列表。
 * 带 anchorInfo 打开时按回复定位加载（AnchorLoadHandler），否则从头加载（DefaultLoadHandler）。
 */
class XXCommentDetailFragment : BasePageFrameFragment<XXCommentDetailViewDelegate, XXCommentDetailViewModel>() {

    /**
     * Null until onLaunchSuccess runs; the overrides below use the base behavior until then.
     */
    private var loadHandler: ICommentDetailLoadHandler? = null
    private var bookComment: BookComment? = null
    private var cbId: String = ""
    private var commentId: String = ""

    override fun onCreatePageFrameViewDelegate(context: Context): XXCommentDetailViewDelegate {
        return XXCommentDetailViewDelegate(context)
    }

    override fun onCreatePageFrameViewModel(bundle: Bundle): Class<XXCommentDetailViewModel> {
        return XXCommentDetailViewModel::class.java
    }

    override fun onLaunchSuccess(view: View, bundle: Bundle, savedInstanceState: Bundle?) {
        // Missing arguments become empty strings and go to the handler and the reply request as
        // they are.
        cbId = bundle.getString("cbId") ?: ""
        commentId = bundle.getString("commentId") ?: ""
        val anchorInfo = bundle.getSerializable("anchorInfo") as? AnchorInfo
        // A null anchorInfo and one with an empty anchorId both take the default handler.
        val handler: ICommentDetailLoadHandler = if (TextUtils.isEmpty(anchorInfo?.anchorId)) {
            DefaultLoadHandler(this, mPageFrameView)
        } else {
            AnchorLoadHandler(this, mPageFrameView)
        }
        handler.initParams(cbId, commentId, anchorInfo)
        // Loading is flagged before the first load starts; onDataInit clears it when the first
        // data arrives.
        handler.setLoading(true)
        loadHandler = handler

        mPageFrameView.rvReply.setOnClickListener {
            showReplyDialog()
            EventTrackAgent.onClick(it)
        }
        mPageFrameView.ivLeftBack.setOnClickListener {
            activity?.finish()
            EventTrackAgent.onClick(it)
        }
        // The first load starts only after the handler is stored and the click listeners are set.
        handler.loadInitial()
    }

    /**
     * The reply dialog quotes this comment's text and sends its author's name; while it is null,
     * tapping reply does nothing.
     */
    fun setBookComment(comment: BookComment?) {
        bookComment = comment
    }

    override fun onDataInit(entity: ObserverEntity<*>) {
        val handler = loadHandler
        if (handler == null) {
            super.onDataInit(entity)
            return
        }
        // The handler takes the first page, and only then is loading cleared.
        handler.onLoadInit(entity)
        handler.setLoading(false)
    }

    override fun onDataAddMore(entity: ObserverEntity<*>) {
        val handler = loadHandler
        if (handler == null) {
            super.onDataAddMore(entity)
            return
        }
        handler.onLoadMore(entity)
    }

    override fun onRefresh() {
        // Goes to the handler when one exists, otherwise to the base fragment's refresh.
        loadHandler?.loadRefresh() ?: super.onRefresh()
    }

    override fun onLoadMoreRequested() {
        // Load-more always asks the handler for the downward direction.
        loadHandler?.loadMore(ICommentDetailLoadHandler.TYPE_DOWN) ?: super.onLoadMoreRequested()
    }

    /**
     * 回复书评本身：发送成功后刷新列表
     */
    private fun showReplyDialog() {
        val act = activity ?: return
        val comment = bookComment ?: return
        val dialog = CommonReplyDialog.Builder()
            .setHint3("分享你的想法...")
            .setPrefix("回复")
            .setReviewSource("")
            .setLineText(comment.commentContent?.text)
            .setToolBundles(ArrayList())
            .setSendListener(object : ReplySendListener {
                override fun onSend(text: String?, toolBundles: List<BaseExtToolsBundle>?): Boolean {
                    // An empty text sends nothing, and the dialog is told the send wasn't handled.
                    if (TextUtils.isEmpty(text)) {
                        return false
                    }
                    // The observer is tied to the fragment's lifecycle, so an answer arriving
                    // after the fragment is gone isn't delivered.
                    mViewModel.replyComment(comment.user?.name, text, cbId, commentId)
                        .observe(this@XXCommentDetailFragment, Observer<XXResponseBody<Any>> { body ->
                            if (body == null) {
                                return@Observer
                            }
                            // Code 0 reloads the list through the handler so the new reply shows;
                            // any other code shows the server's message instead.
                            if (body.code == 0) {
                                ReaderToast.makeTextWithMessage(act, "回复成功", Toast.LENGTH_LONG).show()
                                loadHandler?.loadRefresh()
                            } else {
                                ReaderToast.makeTextWithMessage(act, body.msg, Toast.LENGTH_LONG).show()
                            }
                        })
                    // True is returned as soon as the request is made, before the server answers.
                    return true
                }

                override fun onCancel() {
                }
            })
            .setMaxLength(500L)
            .build(act)
        dialog.show()
    }
}
