/*
 * Chapter list row that, when it is the current chapter, colors its title with the primary color
 * and shows a sound-wave animation, starting it only while TTS playback is playing. When it is not
 * the current chapter, and after any download-state update, the wave is hidden. init must run
 * first so that pagView is found; until then the wave view calls do nothing.
 */
package com.qq.reader.module.bookchapter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.xx.reader.R
import com.xx.reader.ttsplay.XxTtsPlayManager
import com.ixlefen.baseutil.YWResUtil
import org.libpag.PAGFile
import org.libpag.PAGView

class XXChapterAdapterTtsItem : BaseChapterAdapterItem {

    var pagView: PAGView? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    private fun setWaveVisible(isVisible: Boolean) {

        if (isVisible) {
            pagView?.visibility = View.VISIBLE
            val file = PAGFile.Load(resources.assets, "pag/xx_tts_playing_sound_wave.pag")
            pagView?.setRepeatCount(-1)
            pagView?.setComposition(file)
            // If TTS is not playing, the composition is set and shown but left unplayed.
            if (XxTtsPlayManager.isPlayingState()) {
                pagView?.play()
            }
        } else {
            pagView?.visibility = View.GONE
        }
    }

    override fun init() {
        super.init()
        pagView = findViewById(R.id.pag_view_tts_play)
    }

    override fun setCurChapter(isCurChapter: Boolean) {
        if (!isCurChapter) {
            setWaveVisible(false)
        } else {
            // Only this branch sets the title color, so a row that is not current keeps whatever
            // color its title already has.
            val primaryColor = YWResUtil.getColor(titleView.context, com.xx.pay.R.color.primary0)
            titleView.setTextColor(primaryColor)
            setWaveVisible(true)
        }
    }

    override fun setIsDownloaded(isDownloaded: Boolean) {
        super.setIsDownloaded(isDownloaded)
        // Every download-state update hides the wave, even on the current chapter, so
        // setCurChapter must be called after this to show the wave again.
        setWaveVisible(false)
    }
}
