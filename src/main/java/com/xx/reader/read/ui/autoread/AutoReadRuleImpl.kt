/*
 * Decides whether auto-read may start on the current pages and closes it after a forward turn
 * leaves an unavailable page. It shows a toast for each refusal. Given a ReaderActivity, it
 * fetches that activity's ReaderViewModel, observes its auto-read state and posts CLOSE actions to
 * it. With any other context the view model stays null, so canAutoRead returns false and
 * onPageChanged posts nothing. Pages are classified only by pageIndex and lineIndex values: 10001
 * and 2 mark unavailable pages.
 */
package com.xx.reader.read.ui.autoread

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.view.ReaderToast
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo

class AutoReadRuleImpl(private val context: Context?) : AutoReadRule {
    /**
     * The observer is registered at construction, before any other method can run.
     */
    private var viewModel: ReaderViewModel? = context.run {
        if (this is ReaderActivity) {
            val viewModel = ViewModelProvider(this).get(ReaderViewModel::class.java)
            viewModel.autoReadState?.observe(this) {
                onStateChanged(it)
            }
            viewModel
        } else {
            null
        }
    }


    private fun onStateChanged(state: AutoReadState?) {
        if (state == AutoReadState.OPENED) {
            ReaderToast.makeTextWithMessage(context, "已开启自动阅读", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 是否不可用页
     */
    private fun isUnavailablePage(oldPage: ReadPageInfo<*>) =
        oldPage.pageInfoEx.pageIndex == 10001 || oldPage.pageInfoEx.pageIndex == 2

    /**
     * 检查页面是否可用
     *
     * @param page 需要检查的页
     * @return true为可用，false为不可用
     */
    private fun checkPageAvailable(page: ReadPageInfo<*>): Boolean {
        // For 10001 the toast depends on the account: with a bound phone it asks the user to buy
        // the chapter, otherwise to log in. Both 10001 and 2 return false, and every other index
        // returns true.
        return when (page.pageInfoEx.pageIndex) {
            10001 -> {
                if (ReaderModule.accountService?.isBindPhone() == true) {
                    ReaderToast.makeTextWithMessage(context, "请先购买本章", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    ReaderToast.makeTextWithMessage(context, "请登录后再使用", Toast.LENGTH_SHORT)
                        .show()
                }
                false
            }
            2 -> {
                ReaderToast.makeTextWithMessage(context, "加载异常，请刷新页面后重试", Toast.LENGTH_SHORT)
                    .show()
                false
            }
            else -> true
        }
    }


    fun stopTts() {
        ReaderModule.ttsService?.play()
    }

    /**
     * Backward turns are ignored. Leaving a page with index 10001 or 2 posts CLOSE through
     * postValue, so observers receive it asynchronously.
     */
    fun onPageChanged(isTurnNext: Boolean, oldPage: ReadPageInfo<*>, newPage: ReadPageInfo<*>) {
        if (!isTurnNext) {
            return
        }

        //不可用页自动阅读需关闭
        if (isUnavailablePage(oldPage)) {
            viewModel?.autoReadAction?.postValue(AutoReadAction.CLOSE)
        }
    }

    /**
     * 是否可以开启自动阅读
     */
    fun canAutoRead(): Boolean {
        // These early returns refuse without a toast.
        val v = viewModel ?: return false
        val reader = v.bookReader ?: return false
        val viewController = reader.viewController
        //表明当前页面不支持自动阅读
        val pages = viewController.getPageList()
        // A null or empty page list means the current view cannot auto-read.
        if (pages.isNullOrEmpty()) {
            ReaderToast.makeTextWithMessage(context, "当前不支持开启自动阅读", Toast.LENGTH_SHORT).show()
            return false
        }
        return when (pages.size) {
            1 -> {
                return if (!checkPageAvailable(pages.first())) {
                    false
                } else {
                    if (reader.progressController.isLastPageInBook()) {
                        ReaderToast.makeTextWithMessage(context, "书籍末页不支持自动阅读", Toast.LENGTH_SHORT)
                            .show()
                        false
                    } else {
                        return true
                    }
                }
            }
            //末页或版权页不支持自动阅读
            2 -> {
                val firstPage = pages.firstOrNull()
                val isEndPage = firstPage?.pageInfoEx?.pageIndex == 8
                val isCopyrightPage =
                    firstPage?.lines?.firstOrNull()?.lineIndex == 1006
                if (isEndPage or isCopyrightPage) {
                    ReaderToast.makeTextWithMessage(context, "书籍末页不支持自动阅读", Toast.LENGTH_SHORT)
                        .show()
                    return false
                }
                // If no shown page has pageIndex 3, the result depends on the view controller's
                // next page. It is false when there is no next page. Otherwise reading is allowed.
                if (pages.filter { it.pageInfoEx.pageIndex == 3 }
                        .isEmpty()) {
                    val page = viewController.getNextPage() ?: return false
                    checkPageAvailable(page)
                } else {
                    true
                }
            }
            else -> {
                // For example, with three pages only the middle one is checked.
                checkPageAvailable(pages[1])
            }
        }

    }
}
