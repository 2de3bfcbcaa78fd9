/*
 * Commands arrive as binder calls, the command broadcast and notification actions, and each is
 * handed to runOnWork, so the playlist and playIndex are read and changed only on the work thread.
 * A chapter goes playAt, then player.load, then startPlaying, which takes audio focus, registers
 * the media button and headset receivers, starts playback and enters the foreground. Pause, stop
 * and the end of the last chapter undo this through onPaused and releasePlayback. Foreground and
 * notification changes are posted to the main thread. Each state change is announced by a
 * package-local playstate broadcast that carries the player state and the chapter and book ids.
 */
package com.qq.reader.plugin.audiobook.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.R;
import com.xx.reader.ttsplay.XxTtsTimeReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * The older audio-book player's service: holds the AudioPlayer (a LocalPlayer for a downloaded
 * chapter, an OnlinePlayer otherwise), plays the chapters of one book in order, holds the audio
 * focus and the media buttons while it plays and runs in the foreground then. The command
 * broadcasts of BroadcastAction (media buttons, headset, AudioBookPlayer.stop) and the intents it is
 * started with reach the same commands. Loading and every player call run on its own thread, since
 * an online chapter prepares synchronously.
 */
public class AudioBookService extends Service implements PlayerListener, AudioPlayerClient.PlayerService {

    private static final String TAG = "AudioBookService";
    /** The notification channel of the app's play controls. */
    static final String CHANNEL_ID = "voicePlay";
    /**
     * Shared by startForeground and the cancel in releasePlayback, so the notification that is
     * removed is the foreground one.
     */
    static final int NOTIFICATION_ID = 20210;

    private final IBinder binder = new LocalBinder();
    /**
     * Chapters of the current book in play order; play replaces the whole list, and it is read or
     * changed only in runnables on the work thread.
     */
    private final List<SongInfo> playlist = new ArrayList<SongInfo>();
    /**
     * Index into playlist of the current chapter, -1 before anything has played; it stays on its
     * chapter after a release, so resume can load that chapter again.
     */
    private int playIndex = -1;
    private AudioPlayer player;
    private AudioFocusHelper focusHelper;
    private MediaButtonHelper mediaButtonHelper;
    private XxTtsTimeReporter timeReporter;
    private HandlerThread workThread;
    private Handler workHandler;
    private Handler mainHandler;
    /**
     * Written only in runnables on the main thread, so a pause or release leaves the foreground
     * only if it was entered.
     */
    private boolean foreground;

    /** Binder of a client in the same process: hands out the service itself. */
    public class LocalBinder extends Binder {
        public AudioBookService getService() {
            return AudioBookService.this;
        }
    }

    /**
     * Runs on the main thread; handleCommand only queues the work, so the receiver returns at
     * once.
     */
    private final BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && BroadcastAction.actionCmd.equals(intent.getAction())) {
                handleCommand(intent.getStringExtra(BroadcastAction.actionServiceCmdName));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new AudioPlayer(this);
        focusHelper = new AudioFocusHelper(this, this);
        mediaButtonHelper = new MediaButtonHelper(this);
        timeReporter = new XxTtsTimeReporter(getApplication());
        mainHandler = new Handler(Looper.getMainLooper());
        workThread = new HandlerThread(TAG);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        // Not exported, so only broadcasts from inside the app reach it, which is why the command
        // senders set this package.
        registerReceiver(cmdReceiver, new IntentFilter(BroadcastAction.actionCmd), Context.RECEIVER_NOT_EXPORTED);
        // Published on creation, before any bind, so the read-aloud players and
        // AudioPlayerClient.service find the service even when it was only started.
        AudioBookServiceHolder.sService = this;
        AudioPlayerClient.service = this;
        Logger.i(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && BroadcastAction.actionCmd.equals(intent.getAction())) {
            handleCommand(intent.getStringExtra(BroadcastAction.actionServiceCmdName));
        }
        // The system does not recreate the service after killing it; a new command or bind starts
        // it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(cmdReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Queued before quitSafely, which still runs the messages already queued, so the last
        // listening time is reported and playback released before the thread ends.
        runOnWork(new Runnable() {
            @Override
            public void run() {
                syncListenTime();
                releasePlayback();
            }
        });
        workThread.quitSafely();
        timeReporter.stop();
        // Cleared only while it still points at this instance, so a newer service that has already
        // registered itself is not unset.
        if (AudioBookServiceHolder.sService == this) {
            AudioBookServiceHolder.sService = null;
        }
        if (AudioPlayerClient.service == this) {
            AudioPlayerClient.service = null;
        }
        super.onDestroy();
    }

    /** The thread that loads and drives the player. */
    public Looper getWorkLooper() {
        return workThread.getLooper();
    }

    // ------------------------------------------------------------------ commands

    /** One of BroadcastAction's command names. */
    void handleCommand(String cmd) {
        Logger.i(TAG, "handleCommand " + cmd);
        // A command intent without a name does nothing, and so does an unknown name.
        if (cmd == null) {
            return;
        }
        if (cmd.equals(BroadcastAction.actionServiceCmdTogglePause)) {
            togglePause();
        } else if (cmd.equals(BroadcastAction.actionServiceCmdPause)) {
            pause();
        } else if (cmd.equals(BroadcastAction.actionServiceCmdStop)) {
            stop();
        } else if (cmd.equals(BroadcastAction.actionServiceCmdNext)) {
            next();
        } else if (cmd.equals(BroadcastAction.actionServiceCmdPrevious)) {
            previous();
        }
    }

    @Override
    public void play(final List<SongInfo> songs, final int index) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        // Copied on the caller's thread, so later changes to the caller's list cannot reach the
        // queued work.
        final List<SongInfo> copy = new ArrayList<SongInfo>(songs);
        runOnWork(new Runnable() {
            @Override
            public void run() {
                playlist.clear();
                playlist.addAll(copy);
                // An index outside the list plays nothing, but the playlist has already been
                // replaced.
                playAt(index);
            }
        });
    }

    @Override
    public void pause() {
        runOnWork(new Runnable() {
            @Override
            public void run() {
                // A player that is not playing is left alone; the listened time is reported before
                // pausing, while that stretch is still open.
                if (player.isPlaying()) {
                    syncListenTime();
                    player.pause();
                    onPaused();
                }
            }
        });
    }

    @Override
    public void resume() {
        runOnWork(new Runnable() {
            @Override
            public void run() {
                // A paused (1) or halted (6) chapter restarts in place, while a released or
                // never-loaded one is loaded again from the start at playIndex; a playing one is
                // left alone.
                if (player.getState() == 1 || player.getState() == 6) {
                    startPlaying();
                } else if (player.getState() != 0 && playIndex >= 0) {
                    playAt(playIndex);
                }
            }
        });
    }

    @Override
    public void togglePause() {
        runOnWork(new Runnable() {
            @Override
            public void run() {
                // pause and resume call runOnWork from this thread, so they run at once instead of
                // being queued behind later commands.
                if (player.isPlaying()) {
                    pause();
                } else {
                    resume();
                }
            }
        });
    }

    @Override
    public void seekTo(final long positionMs) {
        runOnWork(new Runnable() {
            @Override
            public void run() {
                long duration = player.getDuration();
                // Clamped into 0..duration: with a duration of 60000, a request for 75000 seeks to
                // 60000 and one for -500 seeks to 0; an unknown duration (0 or less) keeps only
                // the lower bound.
                long to = Math.max(0L, duration > 0 ? Math.min(positionMs, duration) : positionMs);
                player.seekTo((int) to);
            }
        });
    }

    @Override
    public void next() {
        runOnWork(new Runnable() {
            @Override
            public void run() {
                // At the last chapter next does nothing, and likewise previous does nothing at the
                // first.
                if (playIndex + 1 < playlist.size()) {
                    playAt(playIndex + 1);
                }
            }
        });
    }

    @Override
    public void previous() {
        runOnWork(new Runnable() {
            @Override
            public void run() {
                if (playIndex > 0) {
                    playAt(playIndex - 1);
                }
            }
        });
    }

    @Override
    public void stop() {
        runOnWork(new Runnable() {
            @Override
            public void run() {
                syncListenTime();
                releasePlayback();
                // Sent after the release, so listeners see the released state and, with
                // playingInfo null, no chapter or book id.
                broadcastState();
            }
        });
    }

    @Override
    public long getPosition() {
        // Read straight from the player on the caller's thread, not on the work thread;
        // getDuration and getState do the same.
        return player.getPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    /** 0 playing, 1 paused, 2 released, 6 halted, 3 nothing loaded yet (APlayer's states). */
    @Override
    public int getState() {
        return player.getState();
    }

    @Override
    public SongInfo getPlayingSong() {
        return AudioBookPlayer.playingInfo;
    }

    /** Reports the time listened since the last report (or the start) with the playing chapter. */
    @Override
    public void syncListenTime() {
        // Nothing is reported while no chapter plays; the report carries the current play speed.
        SongInfo song = AudioBookPlayer.playingInfo;
        if (song == null) {
            return;
        }
        timeReporter.report(String.valueOf(song.getBookId()), String.valueOf(song.getChapterId()), "0",
                String.valueOf(Config.ReadConfig.getPlaySpeed(this)));
    }

    // ------------------------------------------------------------------ player

    @Override
    public void onPlayerEvent(int what, int extra, Object obj) {
        Logger.i(TAG, "onPlayerEvent " + what);
        if (what == 1) {
            // The chapter played to its end: the next one follows, the last one ends the book.
            runOnWork(new Runnable() {
                @Override
                public void run() {
                    // Reported before playAt moves playingInfo to the next chapter, so the
                    // finished chapter's time goes out under its own ids.
                    syncListenTime();
                    if (playIndex + 1 < playlist.size()) {
                        playAt(playIndex + 1);
                    } else {
                        releasePlayback();
                        sendBroadcast(packageIntent(BroadcastAction.actionPlaybackComplete));
                        broadcastState();
                    }
                }
            });
        } else if (what == 2) {
            // The media server died: the chapter is loaded again and goes on where it was.
            runOnWork(new Runnable() {
                @Override
                public void run() {
                    // The position is read before playAt loads the chapter from 0 and starts it,
                    // and is sought back to afterwards; a failed reload skips the seek.
                    long position = player.getPosition();
                    if (playIndex >= 0 && playAt(playIndex)) {
                        player.seekTo((int) position);
                    }
                }
            });
        }
    }

    private boolean playAt(int index) {
        if (index < 0 || index >= playlist.size()) {
            return false;
        }
        playIndex = index;
        SongInfo song = playlist.get(index);
        // Set before loading, so the failure broadcasts below still carry this chapter's ids.
        AudioBookPlayer.playingInfo = song;
        if (!player.load(this, song, 0)) {
            Logger.e(TAG, "load failed " + song.getBookId() + "/" + song.getChapterId());
            // On failure the player is released and the net-error and state broadcasts go out,
            // while playIndex stays on this chapter.
            player.releasePlayer();
            sendBroadcast(packageIntent(BroadcastAction.actionNetError));
            broadcastState();
            return false;
        }
        // Announced before startPlaying, whose state broadcast follows it.
        sendBroadcast(packageIntent(BroadcastAction.actionMetaChanged));
        startPlaying();
        return true;
    }

    private void startPlaying() {
        // Playback goes on even without audio focus; the refusal is only logged.
        if (!focusHelper.requestFocus()) {
            Logger.w(TAG, "audio focus not granted");
        }
        mediaButtonHelper.registerMediaButtonReceiver();
        mediaButtonHelper.registerHeadsetReceiver();
        player.startPlayback();
        // The stored speed is applied after each start, so every chapter plays at the configured
        // speed.
        player.applySpeed(Config.ReadConfig.getPlaySpeed(this));
        timeReporter.startRecord();
        setPlayingForeground(true);
        broadcastState();
    }

    private void onPaused() {
        // Leaves the foreground with the notification detached, so it stays on screen with its
        // toggle action to resume from.
        setPlayingForeground(false);
        broadcastState();
    }

    private void releasePlayback() {
        player.releasePlayer();
        AudioBookPlayer.playingInfo = null;
        focusHelper.abandonFocus();
        mediaButtonHelper.unregisterMediaButtonReceiver();
        mediaButtonHelper.unregisterHeadsetReceiver();
        setPlayingForeground(false);
        // Posted after the detach that setPlayingForeground queued on the same main looper, so the
        // notification is removed only once the service has left the foreground.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NotificationManagerCompat.from(AudioBookService.this).cancel(NOTIFICATION_ID);
            }
        });
    }

    private void broadcastState() {
        Intent intent = packageIntent(BroadcastAction.actionPlaystateChanged);
        intent.putExtra(BroadcastAction.actionServiceKeyPlayState, player.getState());
        SongInfo song = AudioBookPlayer.playingInfo;
        if (song != null) {
            // The chapter id goes under the song-info key and the book id under the extra key.
            intent.putExtra(BroadcastAction.actionServiceKeySongInfo, song.getChapterId());
            intent.putExtra(BroadcastAction.actionServiceKeyExtra, song.getBookId());
        }
        sendBroadcast(intent);
    }

    private Intent packageIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        return intent;
    }

    // ------------------------------------------------------------------ foreground

    private void setPlayingForeground(final boolean playing) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    // From Android 10 on, the media-playback type is passed to startForeground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    } else {
                        startForeground(NOTIFICATION_ID, buildNotification());
                    }
                    foreground = true;
                } else if (foreground) {
                    // STOP_FOREGROUND_DETACH keeps the notification shown after the service leaves
                    // the foreground.
                    ServiceCompat.stopForeground(AudioBookService.this, ServiceCompat.STOP_FOREGROUND_DETACH);
                    foreground = false;
                }
            }
        });
    }

    boolean isForeground() {
        return foreground;
    }

    private Notification buildNotification() {
        SongInfo song = AudioBookPlayer.playingInfo;
        // Falls back to the app name when there is no song, no chapter or no chapter name.
        String title = song != null && song.relatedChapter != null && song.relatedChapter.getChapterName() != null
                ? song.relatedChapter.getChapterName() : getString(R.string.app_name);
        Intent pause = new Intent(this, AudioBookService.class);
        pause.setAction(BroadcastAction.actionCmd);
        pause.putExtra(BroadcastAction.actionServiceCmdName, BroadcastAction.actionServiceCmdTogglePause);
        // The distinct request codes 1 and 2 keep the two PendingIntents apart, since intents that
        // differ only in extras count as equal; both arrive in onStartCommand as actionCmd.
        PendingIntent pauseIntent = PendingIntent.getService(this, 1, pause,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent next = new Intent(this, AudioBookService.class);
        next.setAction(BroadcastAction.actionCmd);
        next.putExtra(BroadcastAction.actionServiceCmdName, BroadcastAction.actionServiceCmdNext);
        PendingIntent nextIntent = PendingIntent.getService(this, 2, next,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = Utility.getNotificationBuilder(this, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setOngoing(true)
                .addAction(0, getString(R.string.audio_book_toggle_pause), pauseIntent)
                .addAction(0, getString(R.string.audio_book_next), nextIntent);
        return builder.build();
    }

    private void runOnWork(Runnable r) {
        // Already on the work thread, the runnable runs inline, which keeps nested commands in
        // order; from any other thread it is queued.
        if (Looper.myLooper() == workThread.getLooper()) {
            r.run();
        } else {
            workHandler.post(r);
        }
    }
}
