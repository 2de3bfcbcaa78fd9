/*
 * Intercepts clicks on paragraph-end signatures in the reader. When paragraph pop-ups are enabled
 * and the comment count is not zero, it turns off TTS auto play and reports progress. At most once
 * per second, it then pauses auto-read, opens the paragraph comment list and records a stat event.
 * Dismissing the list reports a page change, resumes auto-read and re-enables TTS auto play.
 */
package com.xx.reader.read.internal

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.stat.RDMStatMapUtil
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.xx.reader.api.bean.ParaCommentSummaryModel
import com.xx.reader.api.listener.ParaCommentListDismissListener
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.ui.ReadEventListener
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.read.ui.autoread.AutoReadAction
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.framework.controller.event.impl.AbsParaEndSignatureClickInterceptor
import com.ixlefen.reader.framework.controller.para.IParaEndSignature
import com.ixlefen.reader.framework.entity.BaseBookMark
import com.ixlefen.reader.framework.entity.ParaEndSignature
import java.util.Calendar

/**
 * Description : 自定义段尾点击
 */
class XXParaEndClickListener(
    private val context: Context,
    private val fragmentManager: FragmentManager
) : AbsParaEndSignatureClickInterceptor() {

    /**
     * Resolved only when the context is a ReaderActivity; otherwise every view model step is
     * skipped.
     */
    private var viewModel: ReaderViewModel? = null

    /**
     * Time in milliseconds of the last click that opened the list. It starts at 0, so the first
     * click always passes the throttle.
     */
    private var lastClickTime = 0L

    /**
     * Null until setReadEventListener is called, so progress and page-change reports are skipped
     * until then.
     */
    private var readEventListener: ReadEventListener?=null

    init {
        if (context is ReaderActivity) {
            viewModel = ViewModelProvider(context).get(ReaderViewModel::class.java)
        }
    }

    override fun onParaEndSignatureClick(
        i: Int,
        signature: ParaEndSignature,
        updater: IParaEndSignature.SignatureUpdater?,
        mark: BaseBookMark?
    ): Boolean {
        // Returning false leaves the click unhandled by this interceptor.
        if(!ReaderConfig.isShowParaPop){
            return false
        }
        // Only a summary with count 0 is rejected; a tag of any other type passes this check.
        if(signature.tag is ParaCommentSummaryModel && (signature.tag as ParaCommentSummaryModel).count == 0){
            return false
        }
        // These two steps run on every accepted click, including clicks swallowed by the throttle
        // below.
        ReaderModule.ttsService?.setAutoPlay(false)
        readEventListener?.onProgressUpdate(signature.chapterId,signature.paraIndex)
        val currentTime = Calendar.getInstance().timeInMillis
        // A click at 1500 after one at 1000 differs by 500 and is throttled. A click exactly 1000
        // ms later is also throttled, since the test is strictly greater.
        if(currentTime - lastClickTime >1000){
            lastClickTime = currentTime
            viewModel?.callbackRef?.get()?.invoke()
            viewModel?.autoReadAction?.postValue(AutoReadAction.PAUSE)
            // The last argument is 500 when the summary count is exactly one, and 0 otherwise,
            // including when the tag is not a ParaCommentSummaryModel.
            ReaderModule.ugcService?.openParagraphCommentList(fragmentManager, signature.key,signature.chapterId,signature.paraIndex,
            object : ParaCommentListDismissListener{
                override fun onDismiss(resultCode: Int) {
                    readEventListener?.onPageChanged(signature.chapterId,signature.paraIndex)
                    viewModel?.autoReadAction?.postValue(AutoReadAction.RESUME)
                    ReaderModule.ttsService?.setAutoPlay(true)
                }
            }, -1, if (isSingleCommentSummary(signature.tag as? ParaCommentSummaryModel)) 500L else 0L)

            // is_role is 1 only when the tag is a summary with roleAppear set.
            val isRole = if (signature.tag is ParaCommentSummaryModel && (signature.tag as ParaCommentSummaryModel).roleAppear) 1 else 0
            val buildBidKeyValueJson = AppStaticUtils.buildBidKeyValueJson(signature.key, "is_role", isRole.toString())
            val dataMap = RDMStatMapUtil.getZeroParams()
            dataMap["x5"] = buildBidKeyValueJson
            dataMap["x2"] = 3.toString()
            dataMap["dt"] = "button"
            dataMap["did"] = "comment_bubble"
            dataMap["pdid"] = "new_read_page"
            RDM.stat("event_A131",dataMap,context)
        }
        // True is returned for throttled clicks as well, so they are still consumed.
        return true
    }

    /**
     * A null model yields false, since null never equals 1.
     */
    private fun isSingleCommentSummary(commentSummaryModel: ParaCommentSummaryModel?):Boolean{
        return commentSummaryModel?.count == 1
    }

    fun setReadEventListener(readEventListener: ReadEventListener?){
        this.readEventListener = readEventListener
    }

    companion object
}
