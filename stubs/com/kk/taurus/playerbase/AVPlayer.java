// Stand-in for PlayerBase (com.kk.taurus.playerbase): an audio/video player that hands on to android.media.MediaPlayer.
// Obfuscated names the callers use: b = setDataSource, G = start, E = setOnPlayerEventListener,
// D = setOnErrorEventListener.
package com.kk.taurus.playerbase;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;

/**
 * Wraps one MediaPlayer per data source and turns its callbacks into PlayerBase event codes. A
 * start requested before preparation waits until onPrepared. While playing, a main-looper timer
 * reports position and duration once a second.
 */
public class AVPlayer {
    private static final int TIMER_INTERVAL_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private OnPlayerEventListener eventListener;
    private OnErrorEventListener errorListener;
    private boolean prepared;
    private boolean startWhenPrepared;
    private final Runnable timer = new Runnable() {
        @Override public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                Bundle b = new Bundle();
                b.putInt("int_arg1", mediaPlayer.getCurrentPosition());
                b.putInt("int_arg2", mediaPlayer.getDuration());
                event(OnPlayerEventListener.PLAYER_EVENT_ON_TIMER_UPDATE, b);
                handler.postDelayed(this, TIMER_INTERVAL_MS);
            }
        }
    };

    public void E(OnPlayerEventListener listener) { eventListener = listener; }
    public void D(OnErrorEventListener listener) { errorListener = listener; }

    private void event(int code, Bundle bundle) { if (eventListener != null) eventListener.onPlayerEvent(code, bundle); }

    private void error(int code) { if (errorListener != null) errorListener.onErrorEvent(code, null); }

    public void b(DataSource dataSource) {
        reset();
        mediaPlayer = new MediaPlayer();
        prepared = false;
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            event(OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED, null);
            if (startWhenPrepared) G();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(timer);
            event(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE, null);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            error(OnErrorEventListener.ERROR_EVENT_COMMON);
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) event(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START, null);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) event(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END, null);
            return false;
        });
        try {
            mediaPlayer.setDataSource(dataSource == null ? null : dataSource.getData());
            event(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, null);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            error(OnErrorEventListener.ERROR_EVENT_DATA_PROVIDER_ERROR);
        }
    }

    public void G() {
        if (mediaPlayer == null) return;
        if (!prepared) { startWhenPrepared = true; return; }
        startWhenPrepared = false;
        mediaPlayer.start();
        event(OnPlayerEventListener.PLAYER_EVENT_ON_START, null);
        handler.removeCallbacks(timer);
        handler.post(timer);
    }

    public boolean isPlaying() { return mediaPlayer != null && prepared && mediaPlayer.isPlaying(); }

    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(timer);
            event(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, null);
        }
    }

    public void resume() {
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            handler.post(timer);
            event(OnPlayerEventListener.PLAYER_EVENT_ON_RESUME, null);
        }
    }

    public void stop() {
        startWhenPrepared = false;
        handler.removeCallbacks(timer);
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            prepared = false;
            event(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, null);
        }
    }

    public void reset() {
        handler.removeCallbacks(timer);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
            event(OnPlayerEventListener.PLAYER_EVENT_ON_RESET, null);
        }
    }
}
