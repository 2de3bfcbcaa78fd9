/*
 * Base class for the audiobook players. It owns one MediaPlayer created with a partial wake lock,
 * plus the prepared flag, the int state and the current SongInfo, which subclasses read and
 * change. Subclasses supply prepare, position, pause, halt and release. play() here starts output
 * at the saved speed. The shared error and completion listeners turn MediaPlayer callbacks into
 * statistics reports and PlayerListener events.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.Init;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public abstract class APlayer extends Thread {

    protected boolean prepared;
    protected Context context;
    protected MediaPlayer mediaPlayer;
    /**
     * Starts at 3, the same value AudioPlayer.getState reports when it holds no player at all.
     */
    protected int state = 3;
    protected SongInfo songInfo;
    private final PlayerListener listener;
    
    public APlayer(Context context, SongInfo songInfo, PlayerListener listener, int type) {
        super();
        this.songInfo = songInfo;
        this.listener = listener;
        this.context = context;
        mediaPlayer = new MediaPlayer();
        // Keeps the CPU awake while the MediaPlayer plays; MediaPlayer needs the WAKE_LOCK
        // permission for this.
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        // Both listeners are instance fields, and their initializers run before this constructor
        // body, so they are already non-null here.
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int playerError, int extra) {
            // 100 is MediaPlayer.MEDIA_ERROR_SERVER_DIED. Returning true marks it handled, so the
            // completion listener does not run and the client only gets event 2.
            if (playerError == 100) {
                notifyListener(2, 0, songInfo);
                return true;
            } else {
                // For any other error, one map is reported under two event names. Returning false
                // makes MediaPlayer call the completion listener next, so onPlaybackCompleted and
                // the completion report also run.
                HashMap<String, String> hashMap = new HashMap<String, String>();
                // The error_message entry carries the first error code, and error_code carries the
                // extra value.
                hashMap.put("error_message", String.valueOf(playerError));
                hashMap.put("error_code", String.valueOf(extra));
                hashMap.put("bookId", songInfo.getBookId()+"");
                hashMap.put("chapterId", songInfo.getChapterId()+"");
                RDM.stat("event_real_error", hashMap, context);
                RDM.stat("event_P162", hashMap, context);
                return false;
            }
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The subclass hook runs even when songInfo is null; only the report below is skipped
            // in that case.
            onPlaybackCompleted(mp);                
            if (songInfo != null) {
                HashMap<String, String> reportMap = new HashMap<String, String>();
                reportMap.put("bookId", songInfo.getBookId() + "");
                reportMap.put("chapterId", songInfo.getChapterId() + "");
                RDM.stat("event_P149", reportMap, context);
            }
        }
    };
    
    /**
     * 播放完成时调用，由子类实现
     * @param mp 完成播放的MediaPlayer
     */
    protected abstract void onPlaybackCompleted(MediaPlayer mp);

    protected int currentState() {
        return state;
    }

    protected abstract long getPosition();
    
    protected abstract long getDuration();
    
    protected abstract void pause();

    protected abstract void halt();

    protected abstract void resumePlayback();
    
    protected abstract boolean prepare();
    
    protected abstract void startPlayback();

    protected void play() {
        // The speed is read from the saved settings on every call, so a changed setting applies on
        // the next play.
        float f = Config.ReadConfig.getPlaySpeed(Init.applicationContext);
        // From API 23 on, start() is not called: setting a non-zero speed through PlaybackParams
        // on a prepared or paused MediaPlayer is what starts playback.
        if (Build.VERSION.SDK_INT >= 23) {
            applySpeed(f);
        } else {
            mediaPlayer.start();
        }
        // A playback report is sent on every call, including resumes.
        if (songInfo != null) {
            HashMap<String, String> reportMap = new HashMap<String, String>();
            reportMap.put("bookId", songInfo.getBookId() + "");
            reportMap.put("chapterId", songInfo.getChapterId() + "");
            RDM.stat("event_P148", reportMap, context);
        }
    }

    protected abstract boolean isPlaying();
    
    protected abstract void markPlaying();
    
    /**
     * Events are dropped when no listener was given.
     */
    protected final void notifyListener(int playerError, int extra, Object obj) {
        if (listener != null)
            listener.onPlayerEvent(playerError, extra, obj);
    }

    protected abstract void release();

    @RequiresApi(api = Build.VERSION_CODES.M)
    void applySpeed(float speed) {
        // Repeats the platform check at runtime because @RequiresApi is only a lint check. Below
        // API 23, or after release set the player to null, the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        try {
            PlaybackParams playbackParams = new PlaybackParams();
            playbackParams.setSpeed(speed);
            mediaPlayer.setPlaybackParams(playbackParams);
        } catch (Exception e) {
            Logger.e("APayer", "设置倍速失败: " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Moves a prepared player to the given millisecond; does nothing before prepare or after
     * release.
     */
    protected void seekTo(int positionMs) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    protected void setState(int state) {
        this.state = state;
    }

    protected void setVolume(float vol) {
        // This also runs when mediaPlayer is null or released; the resulting exception is
        // swallowed, so the call becomes a no-op.
        try {
            mediaPlayer.setVolume(vol, vol);
        } catch (Exception e) {

        }
    }

}
