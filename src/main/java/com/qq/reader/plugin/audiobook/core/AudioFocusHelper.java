/*
 * Requests and gives up audio focus for the music stream using one shared listener, whose change
 * callback does nothing. Both calls report success as a boolean and turn any exception into false.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper {
    private Object client;
    private AudioManager audioManager;
    /**
     * The same listener object is passed to both requestAudioFocus and abandonAudioFocus, which
     * lets AudioManager match the abandon to the earlier request.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    public AudioFocusHelper(Context context, Object client) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.client = client;
    }

    public boolean requestFocus() {
        try {
            // 1 is AudioManager.AUDIOFOCUS_REQUEST_GRANTED, so true means focus was granted. A
            // failed request or an exception gives false.
            return (1 == this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN));
        } catch (Exception e) {
            return false;
        }

    }

    public boolean abandonFocus() {
        try {
            // Same rule: true only when AudioManager answers 1, and false on any exception.
            return (1 == this.audioManager.abandonAudioFocus(this.focusListener));
        } catch (Exception e) {
            return false;
        }

    }
}
