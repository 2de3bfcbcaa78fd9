/*
 * Streams a chapter through a MediaPlayer and keeps APlayer's state field in step with it. prepare
 * resets the player and prepares the stream synchronously; startPlayback and resumePlayback set 0,
 * pause sets 1, halt sets 6 and release sets 2.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixlefen.networking.http.ServerSetting;

/**
 * Plays a chapter streamed from its address; the same states as LocalPlayer.
 */
public class OnlinePlayer extends APlayer {

    private final String url;

    public OnlinePlayer(Context context, SongInfo songInfo, String url, PlayerListener listener) {
        super(context, songInfo, listener, 2);
        this.url = url;
    }

    @Override
    protected long getPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    protected long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // Taken from the state field alone, not asked of the MediaPlayer.
        return state == 0;
    }

    @Override
    protected void onPlaybackCompleted(MediaPlayer mp) {
        // A song with a negative error reports no completion, so the service does not move on to
        // the next chapter.
        if (songInfo.getErr() >= 0) {
            notifyListener(1, 0, null);
        }
    }

    @Override
    protected void pause() {
        // Until prepare has succeeded, pause does nothing and the state stays as it was.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            setState(1);
        }
    }

    @Override
    protected void halt() {
        // Only the state changes; the MediaPlayer is not touched.
        if (mediaPlayer != null) {
            state = 6;
        }
    }

    @Override
    protected void resumePlayback() {
        if (mediaPlayer != null) {
            play();
            state = 0;
        }
    }

    @Override
    protected boolean prepare() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                // the address is on the app's servers: the server setting may point it elsewhere
                mediaPlayer.setDataSource(ServerSetting.rewrite(url));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Blocks until the stream can play; a failure here or in setDataSource leaves
                // prepared false, and that is returned.
                mediaPlayer.prepare();
                prepared = true;
            }
        } catch (Exception e) {
            prepared = false;
            e.printStackTrace();
        }
        // With no MediaPlayer, the previous prepared value is returned unchanged.
        return prepared;
    }

    @Override
    protected void startPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            state = 0;
        }
    }

    @Override
    protected void markPlaying() {
        if (mediaPlayer != null) {
            state = 0;
        }
    }

    @Override
    protected void release() {
        // The state becomes 2 even when there is no MediaPlayer to release.
        state = 2;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
        context = null;
    }
}
