/*
 * Wraps a single MediaPlayer that serves whichever answer is current. The expected order is
 * setCurrentAudio, prepare (asynchronous, ending in onReady or onFail), then play, with pause,
 * stop, completion or reset ending it. Each message goes only to the current audio's handler and
 * carries the current AudioData as obj, so receivers filter by identity. Switching audio or
 * preparing again releases the earlier player first, so at most one player exists at a time. The
 * static playing flag mirrors whether an answer is sounding.
 */
package com.qq.reader.module.sns.question.record;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.sns.question.data.AudioData;

/**
 * Plays one author answer at a time. The answer's view sets it as the current audio with its
 * handler, the loader prepares its source, and the view starts it; the manager tells the handler
 * (obj = the audio) when it starts (1100407), ends or is reset (1100408) and how far it is (1100410,
 * "duration" and "current" in ms).
 */
public class AudioMediaManager {
    private static final String TAG = "AudioMediaManager";
    public static final int MSG_PLAY_START = 1100407;
    public static final int MSG_PLAY_END = 1100408;
    public static final int MSG_PLAY_PROGRESS = 1100410;
    /**
     * With 500 ms between updates, a 60-second answer produces about 120 progress messages.
     */
    private static final long PROGRESS_INTERVAL = 500L;

    private static volatile AudioMediaManager instance;
    /** Whether an answer is playing in the app (other players read it before they start). */
    private static boolean playing;

    /**
     * Progress updates are scheduled on the main looper, whichever thread started playback.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private AudioData currentAudio;
    private Handler audioHandler;
    /**
     * True from onPrepared until releasePlayer. play, isPlaying and stop all check it, because a
     * MediaPlayer that is not prepared throws IllegalStateException for those calls.
     */
    private boolean prepared;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself only while playing, so it stops by itself after a pause or
            // end; without a handler it still reposts but sends nothing.
            if (player != null && prepared && isPlaying()) {
                Message msg = obtain(MSG_PLAY_PROGRESS);
                if (msg != null) {
                    Bundle data = new Bundle();
                    data.putInt("duration", player.getDuration());
                    data.putInt("current", player.getCurrentPosition());
                    msg.setData(data);
                    msg.sendToTarget();
                }
                mainHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private AudioMediaManager() {
    }

    public static AudioMediaManager getInstance() {
        if (instance == null) {
            synchronized (AudioMediaManager.class) {
                if (instance == null) {
                    instance = new AudioMediaManager();
                }
            }
        }
        return instance;
    }

    public static void setPlaying(Context context, boolean isPlaying) {
        playing = isPlaying;
    }

    public static boolean isAudioPlaying() {
        return playing;
    }

    public AudioData getCurrentAudioData() {
        return currentAudio;
    }

    /** Makes the audio the current one (the one before it is stopped), its messages going to handler. */
    public void setCurrentAudio(AudioData audioData, Handler handler) {
        // The old audio is reset while the old handler is still set, so the old row is the one
        // told that its audio ended.
        if (currentAudio != null && currentAudio != audioData) {
            resetAudio(currentAudio);
        }
        currentAudio = audioData;
        audioHandler = handler;
    }

    public boolean isPlaying() {
        try {
            // A player in an illegal state counts as not playing instead of throwing to the
            // caller.
            return player != null && prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Loads the source of the current audio (a local file or an address); onReady runs when it
     * can be played, onFail when it can't.
     */
    public void prepare(AudioData audioData, String source, final Runnable onReady, final Runnable onFail) {
        // Preparing an audio that is not current makes it current but keeps the handler already
        // set.
        if (audioData != currentAudio) {
            setCurrentAudio(audioData, audioHandler);
        }
        // Releasing first makes sure only one player exists and that prepared starts out false for
        // the new source.
        releasePlayer();
        player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA).build());
            player.setDataSource(source);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // prepared is set before onReady, so a play triggered by the ready message
                    // finds the player prepared.
                    prepared = true;
                    if (onReady != null) {
                        onReady.run();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onEnd();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.e(TAG, "play error " + what + "/" + extra);
                    // Read before releasePlayer clears it: an error before preparation is reported
                    // as a load failure, and one after it as an end.
                    boolean wasPrepared = prepared;
                    releasePlayer();
                    if (!wasPrepared && onFail != null) {
                        onFail.run();
                    } else {
                        onEnd();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and send a second end.
                    return true;
                }
            });
            // Returns at once; the result arrives only through the listeners set above.
            player.prepareAsync();
        } catch (Exception e) {
            Logger.e(TAG, "prepare " + e);
            // Setup failures are reported synchronously, so onFail runs on the caller's thread
            // before prepare returns.
            releasePlayer();
            if (onFail != null) {
                onFail.run();
            }
        }
    }

    /** Starts (or resumes) the loaded current audio. */
    public void play() throws PlayException {
        // Playing only works after onPrepared has run; the caller handles the exception, for
        // example by showing a toast.
        if (player == null || !prepared) {
            throw new PlayException("no audio loaded");
        }
        try {
            player.start();
        } catch (IllegalStateException e) {
            throw new PlayException("player not ready", e);
        }
        setPlaying(null, true);
        send(MSG_PLAY_START);
        // Removing the task first keeps a resume from running two progress loops at once.
        mainHandler.removeCallbacks(progressTask);
        mainHandler.post(progressTask);
    }

    public void pause() {
        // Pausing when nothing is sounding sends no message.
        if (isPlaying()) {
            player.pause();
            setPlaying(null, false);
            mainHandler.removeCallbacks(progressTask);
            send(MSG_PLAY_END);
        }
    }

    public void stop() {
        if (player != null && prepared) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                Logger.e(TAG, "stop " + e);
            }
        }
        // End is sent even when there was no player, so the current row always returns to idle.
        onEnd();
    }

    /** Stops and forgets the audio when it is the current one. */
    public void resetAudio(AudioData audioData) {
        // The check is by identity, so a reset for an audio that is not current does nothing.
        if (audioData != null && audioData == currentAudio) {
            boolean wasActive = player != null;
            releasePlayer();
            setPlaying(null, false);
            // End is sent only when a player existed, so resetting an audio that was made current
            // but never loaded sends nothing.
            if (wasActive) {
                send(MSG_PLAY_END);
            }
            // The audio and handler are cleared only after the end message has been sent, so that
            // message still carries this audio as obj.
            currentAudio = null;
            audioHandler = null;
        }
    }

    public void release(AudioData audioData) {
        resetAudio(audioData);
    }

    /**
     * Keeps the player and the current audio, unlike resetAudio; only the flag, the progress loop
     * and the notice change.
     */
    private void onEnd() {
        setPlaying(null, false);
        mainHandler.removeCallbacks(progressTask);
        send(MSG_PLAY_END);
    }

    private void releasePlayer() {
        // Removing the progress task first stops it from touching a released player.
        mainHandler.removeCallbacks(progressTask);
        prepared = false;
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                Logger.e(TAG, "release " + e);
            }
            player = null;
        }
    }

    private Message obtain(int what) {
        if (audioHandler == null) {
            return null;
        }
        Message msg = audioHandler.obtainMessage(what);
        // Every message carries the current audio as obj, which is how rows and the loader
        // callbacks recognise their own audio.
        msg.obj = currentAudio;
        return msg;
    }

    private void send(int what) {
        // Without a handler nothing is sent, e.g. after resetAudio has cleared it.
        Message msg = obtain(what);
        if (msg != null) {
            msg.sendToTarget();
        }
    }
}
