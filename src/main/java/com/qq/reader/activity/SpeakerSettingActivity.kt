package com.qq.reader.activity

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.xx.reader.R
import com.xx.reader.ttsplay.XxTtsPlayManager

/**
 * The read-aloud voice settings (what the audio player's voice list opens, extra "tag" where from):
 * the voices of the read-aloud session, the one in use checked; a tap makes a voice the session's
 * voice and returns RESULT_OK.
 */
class SpeakerSettingActivity : ReaderBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speaker_setting)
        findViewById<TextView>(R.id.tv_speaker_title).setOnClickListener { finish() }
        val voices = XxTtsPlayManager.getVoicesInfo().getVoiceTypes()
        val current = XxTtsPlayManager.getVoicesInfo().findCurrentVoice()
        findViewById<ListView>(R.id.lv_speakers).apply {
            adapter = ArrayAdapter(this@SpeakerSettingActivity, android.R.layout.simple_list_item_1,
                    voices.map { if (it == current) "✓ ${it.name}" else it.name })
            setOnItemClickListener { _, _, position, _ ->
                XxTtsPlayManager.selectVoice(voices[position])
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_speaker_empty).visibility = if (voices.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
    }
}
