package com.xx.reader.read.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.qq.reader.widget.ActivityRepeatManager
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.api.bean.BookMarkModel
import com.xx.reader.api.tts.TtsPlayState
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.TagPrefix
import com.xx.reader.read.config.FlipMode
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.internal.BuffLoadListener
import com.xx.reader.read.ui.menu.ReadPageMenu
import com.xx.reader.read.ui.view.ReadPageRootLayout
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.contract.IPageUnderLiner
import com.ixlefen.reader.framework.view.OnSizeChangedListener
import java.lang.ref.WeakReference

/**
 * 阅读器Activity
 */
class ReaderActivity : ReaderBaseActivity(), ActivityRepeatManager.IActivityRepeatLimit,
    BuffLoadListener {
    private var bookReader: YWBookReader? = null
    private var readEventListener: ReadEventListener? = null
    private var isAutoReading           = false
    private var isBrowseLocked = false
    private var hasResumed = false
    private var hasPendingAttach = false
    private val logTag = TagPrefix.getPrefix() + "ReaderActivity"
    private var recyclerView: RecyclerView? = null
    private var rootLayout: ReadPageRootLayout? = null
    internal var bookMarkIcon: View? = null
    private var readPageMenu: ReadPageMenu? = null

    override fun onResume() {
        super.onResume()
        hasResumed = false
        readEventListener?.onChapterStart(currentChapterInfo)

        if(isVisiblePageNeedRefresh()){
            bookReader?.progressController?.getCurrentPosition()?.let {
                Logger.i(logTag, "onResume reLoadChapterContent ${it.chapterId}",true)
                bookReader?.readController?.reloadChapterContent(it.chapterId)
            }
        }

        // A missing TTS service counts as IDLE, which skips all TTS syncing below.
        val curState = ReaderModule.ttsService?.playState ?: TtsPlayState.IDLE
        Logger.i("ReaderActivity", "onResume curState:$curState", true)
        if(curState !=TtsPlayState.IDLE){
            ReaderModule.ttsService?.setAutoPlay(true)
            // A pending attach with paused TTS yields no position, so the page is left where it is
            // instead of following the TTS progress.
            val convertProgressToPosition = if(hasPendingAttach && curState == TtsPlayState.PAUSED){
                Logger.i(logTag, "resume pause时tts处于暂停态，当前tts仍处于暂停态")
                null
            }else{
                ReaderModule.ttsService?.readProgress?.let {
                    convertProgressToPosition(it)
                }
            }

            if (convertProgressToPosition != null) {
                val curReadBookId = viewModel.bookInfo.value?.id
                val curTtsBookId = ReaderModule.ttsService?.bookInfo?.id

                Logger.i("ReaderActivity", "onResume curReadBookId:$curReadBookId curTtsBookId:$curTtsBookId", true)
                // Only jump when the open book is the one TTS is reading. If both ids are null
                // they compare equal.
                if (curReadBookId == curTtsBookId) {
                    val curReadPosition = bookReader?.progressController?.getCurrentPosition()
                    val pointLocation =
                        bookReader?.floatingController?.getPointLocation(
                            curReadBookId.toString(),
                            convertProgressToPosition
                        )
                    //当前正在阅读的进度不在当前页，才发生跳转
                    val needJump = pointLocation != IPageUnderLiner.PointLocation.IN_PAGE
                    Logger.i("ReaderActivity", "onResume needJump:$needJump curReadPosition:$curReadPosition it:$convertProgressToPosition ", true)

                    if (needJump) {
                        Logger.i("ReaderActivity", "onResume goToPosition:$convertProgressToPosition", true)
                        bookReader?.progressController?.goToPosition(convertProgressToPosition)
                    }
                }
            }

            // When browsing is locked, only the loading state is raised. Otherwise the page is
            // refreshed one second later, and not at all if rootLayout is null.
            if (isBrowseLocked) {
                viewModel.loading.postValue(true)
            } else {
                rootLayout?.postDelayed({ this.notifyPageRefresh() } ,1000)
            }
        }

        // The toast is shown on every resume while browse mode is on and not locked.
        if(viewModel.startParams?.browseMode == true && !isBrowseLocked) {
            ReaderToast.makeTextWithMessage(this,"此模式下不影响云端进度",Toast.LENGTH_SHORT).show()
        }
        val themeId = viewModel.theme.value?.id
        val defThemeId = ReaderConfig.readerTheme.id
        // Repost only when the theme is missing or differs from the configured one, so observers
        // are not triggered on every resume.
        if (themeId == null || themeId != defThemeId) {
            viewModel.theme.postValue(ReaderConfig.readerTheme)
        }

        viewModel.fetchAdConfig(intArrayOf(161003 ,161002))
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger.i(logTag, "onSaveInstanceState",true)
        val pos = bookReader?.progressController?.getCurrentPosition();
        // Null is stored when no reader or position exists.
        outState.putParcelable(CHANNEL_TAG, pos)

        // False when the menu is null.
        val isShowingSetting = readPageMenu?.isMenuVisible(3) == true
        outState.putBoolean(SAVED_BUNDLE_KEY_SHOW_SETTING, isShowingSetting)
    }

    /**
     * 刷新段尾条评坑位
     * @param mType 为true时刷新段尾条内容数据，为false时调用setUnderLineChapter重新固定段尾条坑位。
     */
    fun reLoadParaBubble(chapter : Long?, mType:Boolean) {

        if(mType){
            viewModel.refreshParaEndBubble(chapter)
        }else{
            bookReader?.floatingController?.setUnderLineChapter(chapter)
        }
    }

    fun reloadBookMark(iOffset: Long){
        val startChapterInPage = bookReader?.viewController?.getPageStartLine()
        val endChapterInPage = bookReader?.viewController?.getPageEndLine()
        val smoothScrollEnable = ReaderConfig.flipMode.value ==  FlipMode.SLIDE_UPDOWN.value
        // In vertical slide mode the icon is recomputed as a whole rather than matched against the
        // page offsets.
        if(smoothScrollEnable){
            updateBookmarkIcon()
        }else{
            val offsetInPageStart = startChapterInPage?.chapterEndLong ?: 0L
            val offsetInPageEnd = endChapterInPage?.chapterEndOffset ?: 0L
            val curOffset = iOffset

            // Half-open range: with a start of 100 and an end of 200, offset 100 clears the
            // bookmark but 200 does not. When both page lines are null, both bounds are 0, the
            // range is empty, and nothing is cleared.
            if(curOffset in offsetInPageStart until offsetInPageEnd){
                setMBookMark(null)
                bookMarkIcon?.visibility = View.GONE
            }
        }
    }

    fun setMBookMark(bookMark: BookMarkModel?) {
        this.bookMark = bookMark
    }
    private var bookMark: BookMarkModel? = null

    fun toggleMenu() {
        if (readMenuView.showing) {
            readMenuView.hide()
            viewModel.menuVisible.postValue(false)
        } else {
            readMenuView.show()
            // The last read position is saved only when the menu opens, not when it closes.
            saveLastReadPosition()
            viewModel.menuVisible.postValue(true)
        }
    }
    override fun onUserInteraction() {
        // The monitor is notified before the base class handles the interaction.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes stringId: Int) {
        ProgressDialogHelper.show(this, stringId)
    }


    /**
     * Holds the listener weakly so this wrapper does not keep it alive. Once it is collected, size
     * changes are dropped.
     */
    private class OnSizeChangedListenerRef(onSizeChangedListener: OnSizeChangedListener) :
        OnSizeChangedListener {
        private var listenerRef: WeakReference<OnSizeChangedListener> = WeakReference(onSizeChangedListener)

        override fun onSizeChanged(i: Int, i2: Int, i3: Int, i4: Int) {
            val sizeChangedListener = listenerRef.get()
            sizeChangedListener?.onSizeChanged(i, i2, i3, i4)
        }
    }

    companion object {
        private val SAVED_BUNDLE_KEY_SHOW_SETTING = "key_show_setting"
        private val CHANNEL_TAG = "kReadPosInfo"
    }

}
