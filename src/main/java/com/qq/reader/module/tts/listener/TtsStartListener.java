package com.qq.reader.module.tts.listener;

import com.qq.reader.module.tts.player.TtsPlayerListener;

/**
 * The reading page's listener for starts of reading aloud; see {@link TtsPlayerListener#tryStartTts()}.
 */
public interface TtsStartListener extends TtsPlayerListener {
}
