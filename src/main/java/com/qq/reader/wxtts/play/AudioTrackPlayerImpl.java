/*
 * Plays a WAV file through a PlayThread that streams it to an AudioTrack, and reports buffering
 * and completion to the registered callback on the main thread. startPlay opens the file and
 * parses and checks its header. It then either starts a new PlayThread or, when the header matches
 * the last one and the mode is not 2, hands the new stream to the running thread. One Sonic
 * instance sits between the file data and the thread and receives the current speed and volume.
 * The volatile playState is changed both by the public control methods and by the thread's
 * listener calls onWaitingData and onComplete.
 */
package com.qq.reader.wxtts.play;

import androidx.annotation.Nullable;

import com.qq.reader.wxtts.handler.MainLooperHandler;
import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.play.decode.Sonic;
import com.qq.reader.wxtts.play.decode.WaveHeader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 使用Android Audio TrackPlayer 播放
 */
public class AudioTrackPlayerImpl extends BasePlayerImpl implements PlayThread.PlayListener {
    private static final String logTag = "AudioTrackPlayerImpl";
    private PlayThread playThread;
    private IPlay.OnPlayCallBack callback;
    /**
     * Header of the last file played. startPlay compares the next file's header with it to decide
     * whether the thread and its AudioTrack can be reused.
     */
    private WaveHeader waveHeader = new WaveHeader();

    /**
     * Created lazily in startPlay from the header's sample rate and channels. It is cleared by
     * release and stop, so the next startPlay builds a fresh one.
     */
    private volatile Sonic sonic;
    private volatile IPlay.PlayState playState = IPlay.PlayState.IDLE;

    /**
     * Returns null and reports completion with status 2 when the path is null or the file has
     * length 0. File.length also returns 0 for a missing file, so a missing file takes the same
     * path.
     */
    @Nullable
    private File openPlayFile(String voicePath) {
        if (null == voicePath) {
            Log.error(logTag, "play path is null");
            onComplete(2);
            return null;
        }
        File file = new File(voicePath);
        if (file.length() == 0) {
            Log.error(logTag, "play file is 0");
            onComplete(2);
            return null;
        }
        return file;
    }

    private boolean isHeaderValid(WaveHeader waveHeader) {
        return waveHeader.isSupported();
    }

    private void closeQuietly(FileInputStream fis) {
        if (null == fis) {
            return;
        }
        try {
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 2 starts the thread with running false, so an empty stream makes it report
     * onWaitingData and pause instead of completing. onBufferEnd later sets running true, so the
     * next end of data completes normally. Modes 2 and 3 also switch progress to byte timing.
     */
    private void configureThread(PlayThread playThread, int playMode) {
        playThread.setRunning(!(playMode == 2));
        // 是否是全加载模式
        playThread.setByteTiming(isFullLoadMode(playMode));
    }

    private boolean isFullLoadMode(int playMode) {
        return playMode == 2 || playMode == 3;
    }

    @Override
    public void setSpeed(float speed1) {
        Log.debug(logTag, "setSpeed=" + speed1);
        this.speed = speed1;
        if (null != sonic) {
            sonic.D(this.speed);
        }
    }

    @Override
    public void onWaitingData() {
        Log.debug(logTag, "onWaitingData" + playState);
        playState = IPlay.PlayState.BUFFERING;
        Runnable onBuffering = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBuffering();
                }
            }
        };
        MainLooperHandler.getInstance().runOnMainThread(onBuffering);
    }

    @Override
    public void setVolume(float volume1) {
        Log.debug(logTag, "setVolume=" + volume1);
        this.volume = volume1;
        if (null != sonic) {
            sonic.E(this.volume);
        }
    }

    @Override
    public synchronized void play(int utteranceId, String playPath, int playMode) {
        startPlay(utteranceId, playPath, 0, playMode);
    }

    @Override
    public void onBufferEnd() {
        Log.debug(logTag, "bufferEnd " + playState);
        PlayThread playThread = this.playThread;
        if (null != playThread) {
            playThread.setRunning(true);
        }
    }

    @Override
    public float getCurrentPosition() {
        PlayThread playThread = this.playThread;
        if (null != playThread) {
            return playThread.getProgress();
        }
        return 0;
    }

    @Override
    public int getState() {
        return playState.ordinal();
    }

    @Override
    public void setCallback(IPlay.OnPlayCallBack callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void startPlay(final int utteranceId,
                                       final String playPath, final long seek, final int playMode) {
        // Records utteranceId, path and mode in the base class. playId is what onComplete later
        // reports.
        super.startPlay(utteranceId, playPath, seek, playMode);
        Log.debug(logTag, "begin PlayData " + utteranceId + " " + playPath);
        boolean success = false;
        FileInputStream fis = null;
        try {
            File file = openPlayFile(playPath);
            if (null == file) {
                return;
            }

            fis = new FileInputStream(file);
            // Whole file size with the header included; it is the progress denominator unless full
            // load mode is used.
            long totalLength = file.length();

            DataInputStream dataInput = new DataInputStream(fis);

            // The header is read from the same stream that is later handed to the thread.
            WaveHeader newWaveHeader = WaveHeader.parseHeader(dataInput);

            if (!isHeaderValid(newWaveHeader)) {
                Log.error(logTag, "play header is !available");
                closeQuietly(fis);
                onComplete(2);
                return;
            }

            // 头信息变化或模式为2时，重新创建播放线程
            boolean reCreateAudioTrack = !(waveHeader != null && waveHeader.equals(newWaveHeader) && playMode != 2);
            if (reCreateAudioTrack) {
                release();
            }
            waveHeader = newWaveHeader;

            // Set after any release above, which had left the state RELEASE.
            playState = IPlay.PlayState.PLAY;
            if (null == sonic) {
                sonic = new Sonic(waveHeader.sampleRate, waveHeader.channels);
            }
            sonic.D(speed);
            sonic.E(volume);

            // playThread is null after release or stop, so a new thread is started here; otherwise
            // the existing thread is kept.
            PlayThread playThread = this.playThread;
            if (null == playThread) {
                long dataLength = totalLength;
                if (isFullLoadMode(playMode)) {
                    // With byte timing on, getProgress does not use totalBytes, so the length
                    // passed here only needs to be a placeholder.
                    dataLength = 1;
                }
                playThread = new PlayThread(waveHeader, dataInput, sonic, dataLength, seek, this);
                this.playThread = playThread;
                configureThread(playThread, playMode);
                playThread.start();
                success = true;
            }

            if (null != playThread) {
                Log.error(logTag, "start play before notify");
                // A reused thread is reconfigured for the new mode and given the new stream, which
                // also notifies it out of its wait.
                if (!success) {
                    configureThread(playThread, playMode);
                    playThread.setInputStream(dataInput, seek);
                }
                Log.error(logTag, "start play end notify");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Once a new thread has started, errors are logged only. Earlier failures close the
            // file and report status 2.
            if (!success) {
                Log.error(logTag, "play is on exc " + e.getMessage());
                closeQuietly(fis);
                onComplete(2);
            }
        }

        Log.debug(logTag, "end PlayData " + utteranceId + " " + playPath);
    }

    @Override
    public void onBufferUpdate(long buffer, String playPath, int playMode) {
        Log.debug(logTag, "bufferUpdate " + playPath);
        if (playState == IPlay.PlayState.BUFFERING) {
            playState = IPlay.PlayState.PLAY;
            PlayThread playThread = this.playThread;
            if (null != playThread) {
                playThread.setPlayState(playState);
            }
        }
    }

    @Override
    public void onComplete(final int statusCode) {
        Log.debug(logTag, "play complete " + playState);
        Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    // playId is read when the runnable runs, so a startPlay in between makes the
                    // callback report the newer id.
                    callback.onComplete(playId, statusCode);
                }
            }
        };
        // 2: 播放出错，延迟回调
        if (statusCode == 2) {
            MainLooperHandler.getInstance().postDelayed(onComplete, 1000);
        } else {
            MainLooperHandler.getInstance().runOnMainThread(onComplete);
        }
        // The state becomes IDLE immediately, before the posted or delayed callback runs.
        playState = IPlay.PlayState.IDLE;
    }

    @Override
    public synchronized void pause() {
        Log.debug(logTag, "pause " + playState);
        if (playState == IPlay.PlayState.PLAY) {
            playState = IPlay.PlayState.PAUSE;
            PlayThread playThread = this.playThread;
            if (null != playThread) {
                playThread.setPlayState(playState);
            }
        }
    }

    @Override
    public synchronized void release() {
        Log.debug(logTag, "release " + playState);
        this.playState = IPlay.PlayState.RELEASE;
        if (null != playThread) {
            playThread.setPlayState(playState);
            playThread = null;
        }
        this.sonic = null;
    }

    @Override
    public synchronized void resume() {
        Log.debug(logTag, "resume " + playState);
        // Acts only from PAUSE; any other state is left unchanged.
        if (playState == IPlay.PlayState.PAUSE) {
            playState = IPlay.PlayState.PLAY;
            PlayThread playThread = this.playThread;
            if (null != playThread) {
                playThread.setPlayState(playState);
            }
        }
    }

    @Override
    public synchronized void stop() {
        Log.debug(logTag, "stop " + playState);
        this.playState = IPlay.PlayState.STOP;
        if (null != playThread) {
            playThread.setPlayState(playState);
            playThread = null;
        }
        this.sonic = null;
    }
}
