package com.qq.reader.audio

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.qq.reader.module.tts.listener.OnVoiceSelectListener
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseDialogFragment
import com.xx.reader.R
import com.xx.reader.ttsplay.XxTtsPlayManager
import com.ixlefen.ting.tts.voice.VoiceType

/**
 * The audio player's voice list, from the bottom: the recording's narrator (when the work has a
 * recording) and the read-aloud voices of the session (when it has a text book; "AI朗读" while no
 * voice list is loaded), the kind in use marked; a tap chooses (a read-aloud voice also becomes the
 * session's voice), the settings line opens the voice settings.
 */
class VoicesSelectDialog : BaseDialogFragment() {

    private var realVoiceName = ""
    private var hasTts = true
    private var bid = ""
    private var audioId = ""
    private var lastAudioType = ""
    private var listener: OnVoiceSelectListener? = null
    private var listView: ListView? = null
    /** The rows: null the narrator, else a read-aloud voice (an empty one while none is loaded). */
    private var rows: List<VoiceType?> = emptyList()

    init {
        gravity = Gravity.BOTTOM
    }

    fun setRealVoiceName(name: String) {
        realVoiceName = name
    }

    fun setHasTts(hasTts: Boolean) {
        this.hasTts = hasTts
    }

    fun setBid(bid: String) {
        this.bid = bid
    }

    fun setId(id: String) {
        audioId = id
    }

    fun setLastAudioType(type: String) {
        lastAudioType = type
    }

    fun setSelectListener(listener: OnVoiceSelectListener) {
        this.listener = listener
    }

    fun notifyDataChanged() {
        refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.audio_voices_dialog, container, false)
        view.findViewById<View>(R.id.tv_voice_setting).setOnClickListener {
            listener?.onVoiceSetting()
            dismissAllowingStateLoss()
        }
        listView = view.findViewById<ListView>(R.id.lv_voices).apply {
            setOnItemClickListener { _, item, position, _ ->
                val voice = rows.getOrNull(position)
                listener?.onVoiceClick(item)
                if (voice == null) {
                    listener?.onVoiceSelect(2)
                } else {
                    if (voice.name.isNotEmpty()) XxTtsPlayManager.selectVoice(voice)
                    listener?.onVoiceSelect(1)
                }
                dismissAllowingStateLoss()
            }
        }
        refresh()
        return view
    }

    private fun refresh() {
        val list = listView ?: return
        val voices = mutableListOf<VoiceType?>()
        if (realVoiceName.isNotBlank()) voices.add(null)
        if (hasTts) {
            voices.addAll(XxTtsPlayManager.getVoicesInfo().getVoiceTypes().ifEmpty { listOf(VoiceType(0, "", "", 0, 0)) })
        }
        rows = voices
        val current = XxTtsPlayManager.getVoicesInfo().findCurrentVoice()
        val names = voices.map { voice ->
            val name = voice?.name?.ifEmpty { "AI朗读" } ?: "真人播讲：$realVoiceName"
            val inUse = if (voice == null) lastAudioType == "[@audio_real]"
            else lastAudioType != "[@audio_real]" && (current == null || current == voice)
            if (inUse) "✓ $name" else name
        }
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, names)
    }

    override fun collect(dataSet: DataSet) {
        dataSet.put("pdid", audioId)
        dataSet.put("bid", bid)
    }
}
