/*
 * Decides how a failed chapter playback ends. Each path returns a PlayInterceptor that refuses
 * playback with a user message, and only the first registered UI listener is notified.
 * interceptException reads a chapter auth result from the exception data and branches on its code.
 * interceptStart always refuses and posts a network-error toast.
 */
package com.xx.reader.ttsplay

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.ChapterAuthResult
import com.xx.reader.api.bean.ChapterAuthResult.ChapterAuthCode
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.read.internal.XXTxtChapterManager
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.utils.ThreadUtil
import com.ixlefen.ting.tts.exception.TTSException
import com.ixlefen.ting.tts.helper.ITtsPlayInterceptor
import com.ixlefen.ting.tts.helper.PlayInterceptor

class TTSPlayInterceptor(private val chapterManager: IChapterManager?, private val uiActionListener: List<IUIActionListener>) : ITtsPlayInterceptor {
    override fun interceptException(
        chapterId: Long,
        exception: TTSException
    ): PlayInterceptor? {
        // Only the first element of a list payload is examined. Any other payload leads to the
        // network-error result.
        val data = exception.data as? ArrayList<*>
        val t = data?.firstOrNull()

        if (t is ChapterAuthResult) {
            // A passing code, or a failing code not matched below, also ends in the generic
            // network error.
            if (t.code != ChapterAuthCode.PASS.value) {
                Logger.w("TTSPlayInterceptor", " chapterAuth failed $t",true)

                when (t.code) {
                    ChapterAuthCode.NO_LOGIN.value -> {
                        //提示登录
                        uiActionListener.firstOrNull()?.showToast("付费章节须登录后收听")
                        uiActionListener.firstOrNull()?.onLoginRequired()
                        return PlayInterceptor(false, "付费章节须登录后收听")
                    }
                    ChapterAuthCode.CHAPTER_NO_PASS.value, ChapterAuthCode.READ_48_HOUR_LIMIT.value, ChapterAuthCode.OPEN_VIP.value-> {
                        // A running countdown is cancelled, and a flag is saved so the countdown
                        // dialog shows a toast. For example, with 30 s left the timer stops and
                        // the flag becomes true.
                        if (XxTtsPlayManager.getCountdownRemaining()>0){
                            XxTtsLocalConfig.saveCountdownDialogNeedToast(true)
                            XxTtsPlayManager.cancelCountdown()
                        }
                        uiActionListener.firstOrNull()?.showToast("购买本章后可继续收听")

                        // 弹出购买弹窗
                        val chapterInfo = if (chapterManager is XXTxtChapterManager) {
                            chapterManager.getChapterInfoById(chapterId)
                        } else {
                            null
                        }
                        uiActionListener.firstOrNull()?.onChapterAuthFailed(chapterInfo, t)

                        return PlayInterceptor(false, "购买本章后可继续收听")
                    }
                }
            }
        }


        uiActionListener.firstOrNull()?.showToast("网络异常，请检查您的网络")
        return PlayInterceptor(false, "网络异常，请检查您的网络")
    }

    override fun interceptStart(chapterId: Long): PlayInterceptor {
        // The toast goes through ThreadUtil.post, while the refusal is returned right away.
        ThreadUtil.post {
            showNetworkError()
        }
        return PlayInterceptor(false, "网络异常，请检查您的网络")
    }

    override fun getTag() = "播放失败，请重试！"

    private fun showNetworkError() {
        uiActionListener.firstOrNull()?.showToast("网络异常，请检查您的网络")
    }

    companion object
}
