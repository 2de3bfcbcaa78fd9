/*
 * Keeps no playback state beyond bookId: everything shown is read from XxTtsPlayManager, and
 * refreshPlayState redraws it on each state change reported to stateObserver. onCreate adds the
 * observer and this activity to the manager's lists, and onDestroy removes both. Button taps
 * arrive through ITtsPlayViewListener and become manager calls or dialogs. Speed choices come back
 * through onSpeedSelect, and the manager calls showToast and onChapterAuthFailed on the listeners
 * in uiActionListeners.
 */
package com.xx.reader.ttsplay

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.api.bean.ChapterAuthResult
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.ttsplay.dialog.view.TtsBuyDialog
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.api.tts.ITtsStateObserver
import com.xx.reader.api.tts.TtsPlayState
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.mvvm.BaseMVVMActivity
import com.xx.reader.read.ReaderModule
import com.xx.reader.reader.api.StartParams
import com.xx.reader.ttsplay.dialog.CountDownDialog
import com.xx.reader.ttsplay.dialog.TtsMoreDialog
import com.xx.reader.ttsplay.dialog.VoiceSpeedDialog
import com.xx.reader.ttsplay.dialog.VoiceTypeDialog
import com.ixlefen.component.router.YWRouter
import format.txt.book.TxtChapter

/**
 * The read-aloud screen: shows the session of [XxTtsPlayManager] and drives it.
 */
class XxTtsPlayActivity : BaseMVVMActivity(), ITtsPlayViewListener, VoiceSpeedDialog.VoiceSpeedListener,
    IUIActionListener {

    private lateinit var viewHolder: XxTtsPlayViewHolder
    /**
     * Stays -1 until onCreate reads the intent.
     */
    private var bookId: Long = -1L

    private val stateObserver = object : ITtsStateObserver {
        override fun onStateChanged(state: TtsPlayState) {
            // runOnUiThread runs the redraw at once on the main thread and posts it from any other
            // thread, so the manager may report from any thread.
            runOnUiThread { refreshPlayState() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xx_activity_tts_play)
        FinishXxTtsActUtil.register(this)
        // The intent's book id wins. Without it the manager's current book id is used, and -1 when
        // there is no current book either.
        bookId = intent.getLongExtra(XxTtsPlayManager.EXTRA_BOOK_ID, XxTtsPlayManager.getBookInfo()?.id ?: -1L)
        viewHolder = XxTtsPlayViewHolder(this, this)
        viewHolder.findViews()
        viewHolder.bindButtonStat()
        viewHolder.bindProgressListeners()
        XxTtsPlayManager.addStateObserver(stateObserver)
        XxTtsPlayManager.uiActionListeners.add(this)
        viewHolder.bindBookInfo(bookId, XxTtsPlayManager.getBookInfo())
        viewHolder.setPlaySpeedText(XxTtsPlayManager.getCurrentSpeedName())
        refreshPlayState()
    }

    private fun refreshPlayState() {
        val info = XxTtsPlayManager.getBookInfo()
        // Book info is redrawn only while the manager's book is this screen's book. If the manager
        // plays another book, the info bound in onCreate stays.
        if (info != null && info.id == bookId) {
            viewHolder.bindBookInfo(bookId, info)
        }
        viewHolder.updatePlayState()
        viewHolder.setChapterName(XxTtsPlayManager.getCurrentChapter()?.title)
        viewHolder.showVoiceType(XxTtsPlayManager.getVoicesInfo())
        val engine = XxTtsPlayManager.readerTts
        // A null engine counts as having no previous and no next chapter, so both are disabled.
        viewHolder.updateNavigation(engine?.hasPreChapter2() == true, engine?.hasNextChapter2() == true)
        viewHolder.updateProgressView()
    }

    override fun onDestroy() {
        // Unregistering first stops the manager from calling back into a screen that is being
        // destroyed.
        XxTtsPlayManager.removeStateObserver(stateObserver)
        XxTtsPlayManager.uiActionListeners.remove(this)
        viewHolder.releaseProgress()
        super.onDestroy()
    }

    override fun onBackClick() {
        finish()
    }

    override fun onPreChapterClick() {
        XxTtsPlayManager.skipPrevious()
    }

    override fun onNextChapterClick() {
        XxTtsPlayManager.skipNext()
    }

    override fun onChapterCountClick() {
        openReaderAtPosition()
    }

    override fun onPlayFollowClick() {
        openReaderAtPosition()
    }

    private fun openReaderAtPosition() {
        val position = XxTtsPlayManager.getCurrentPosition()
        val params = StartParams().apply {
            bookId = this@XxTtsPlayActivity.bookId
            // The current position wins. Without one, the reader opens the manager's current
            // chapter at offset 0, and with neither, ccid is null.
            ccid = position?.chapterId ?: XxTtsPlayManager.getCurrentChapter()?.ccid
            offset = position?.chapterOffset ?: 0L
        }
        ReaderModule.openReader(this, params)
    }

    override fun onPlayOrPauseClick() {
        // There are three cases: playing pauses, paused resumes, and any other state starts again
        // by seeking to the last known position, whose chapter and offset may be null.
        when {
            XxTtsPlayManager.isPlayingState() -> XxTtsPlayManager.pause()
            XxTtsPlayManager.isPaused() -> XxTtsPlayManager.resumePlayback()
            else -> {
                val position = XxTtsPlayManager.getCurrentPosition()
                XxTtsPlayManager.seekTo(bookId, position?.chapterId, position?.chapterOffset)
            }
        }
    }

    override fun onVoiceTypeClick() {
        VoiceTypeDialog { bean ->
            XxTtsPlayManager.selectVoice(bean.voice)
            // The voice label is redrawn at once from the manager instead of waiting for a state
            // change.
            viewHolder.showVoiceType(XxTtsPlayManager.getVoicesInfo())
            true
        }.show(supportFragmentManager, "VoiceTypeDialog")
    }

    override fun onVoiceSpeedClick() {
        VoiceSpeedDialog().apply {
            // The dialog gets the current speed name under "speed". This activity is its
            // VoiceSpeedListener, through onSpeedSelect.
            arguments = Bundle().apply { putString("speed", XxTtsPlayManager.getCurrentSpeedName()) }
        }.show(supportFragmentManager, "VoiceSpeedDialog")
    }

    override fun onTimerClick() {
        CountDownDialog().show(supportFragmentManager, "CountDownDialog")
    }

    override fun onMoreClick() {
        TtsMoreDialog.show(bookId, supportFragmentManager)
    }

    /** progress is in seconds of listening; the voice's time per character turns it into an offset. */
    override fun modifyProgress(progress: Float, chapterInfo: TxtChapter?) {
        // The time per character is clamped to at least 1, so a zero can never divide. For
        // example, 12.5 s at 250 ms per character gives 12500 / 250 = offset 50.
        val charDuration = XxTtsPlayManager.getVoicesInfo().getCharDuration().coerceAtLeast(1)
        val offset = (progress * 1000 / charDuration).toLong()
        // While playing, the seek happens now. Otherwise the offset is handed to the manager to
        // keep for later.
        if (XxTtsPlayManager.isPlayingState()) {
            XxTtsPlayManager.seekTo(bookId, chapterInfo?.chapterId, offset)
        } else {
            XxTtsPlayManager.setPendingSeekOffset(offset)
        }
    }

    override fun onAddToShelfClick(view: View?) {
        // With no bookshelf provider nothing happens, and a failed add changes nothing on screen.
        YWRouter.getProvider(IBookshelfApi::class.java)?.addToBookshelf(bookId, object : IBookShelfListener {
            override fun onSuccess() {
                runOnUiThread {
                    // INVISIBLE rather than GONE, so the views around the button do not shift.
                    view?.visibility = View.INVISIBLE
                    showToast(getString(R.string.xx_tts_added_to_shelf))
                }
            }

            override fun onFail() {
            }
        })
    }

    override fun onJumpAuthorPageClick() {
        // Without a current book there is no author to open.
        val info = XxTtsPlayManager.getBookInfo() ?: return
        JumpActivityUtil.goAuthorPage(this, info.authorid, info.author, info.authoricon, null)
    }

    override fun onJumpBookDetailClick() {
        BookstoreServiceImpl.openBookDetail(this, bookId, false, null)
    }

    override fun onSpeedSelect(speedDesc: String?, speedValue: Float) {
        // A null speed name is ignored. Otherwise the manager, the speed label and the progress
        // interval all take the new speed.
        speedDesc ?: return
        XxTtsPlayManager.setSpeed(speedDesc)
        viewHolder.setPlaySpeedText(speedDesc)
        viewHolder.setProgressInterval(speedValue)
    }

    override fun showToast(toast: String?) {
        ReaderToast.makeTextWithMessage(this, toast, Toast.LENGTH_SHORT).show()
    }

    override fun onLoginRequired() {
    }

    override fun onChapterAuthFailed(chapterInfo: ChapterInfo?, chapterAuthResult: ChapterAuthResult?) {
        // Playback pauses first, so it stops even when chapterInfo is null and no buy dialog can
        // be shown.
        XxTtsPlayManager.pause()
        chapterInfo ?: return
        TtsBuyDialog.newInstance(bookId, chapterInfo, chapterAuthResult).show(supportFragmentManager)
    }
}
