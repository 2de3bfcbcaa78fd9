/*
 * Streams PCM data from a DataInputStream through a Sonic instance into a streaming AudioTrack on
 * a background thread. The run loop waits on this object's monitor until the state is PLAY and
 * data is available. It then reads buffer-sized chunks, feeds them to Sonic, writes Sonic's output
 * to the AudioTrack, and reports completion or errors to a PlayListener. Other threads steer it
 * through setPlayState, setRunning and setInputStream, which change shared fields under the same
 * monitor and notify the waiting loop. STOP and RELEASE release the AudioTrack and interrupt the
 * thread, which ends run.
 */
package com.qq.reader.wxtts.play;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import androidx.annotation.NonNull;

import com.com.yuewen.TLog;
import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.play.decode.Sonic;
import com.qq.reader.wxtts.play.decode.WaveHeader;

import java.io.DataInputStream;
import java.io.IOException;

public class PlayThread extends Thread {
    /**
     * Minimum AudioTrack buffer size for the header's format; it is also the size of each read and
     * output chunk.
     */
    private final int bufferSize;
    private final PlayListener listener;
    /**
     * Denominator for fraction-of-file progress. It is replaced by available() whenever a new
     * stream is set.
     */
    private long totalBytes;
    private final WaveHeader header;
    @NonNull
    private final AudioTrack audioTrack;
    /**
     * When false, an empty stream makes the loop report onWaitingData and pause the track instead
     * of completing.
     */
    private volatile boolean running = true;
    private IPlay.PlayState playState = IPlay.PlayState.PLAY;
    private final Sonic sonic;
    private volatile DataInputStream inputStream;
    private boolean useByteTiming = false;
    /**
     * Input bytes read so far, starting from the seek value. It counts data before Sonic, so it
     * does not change with speed.
     */
    private long position;

    public PlayThread(WaveHeader header,
                      DataInputStream inputStream, Sonic sonic, long totalBytes,
                      long seek, PlayListener listener) {
        this.header = header;
        // Any channel count other than 1 or 2 falls back to mono.
        int channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
        if (header.channels == 1) {
            channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
        } else if (header.channels == 2) {
            channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
        }
        int audioEncoding;
        if (header.bitsPerSample == 16) {
            audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        } else if (header.bitsPerSample == 8) {
            audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
        } else {
            // Any bit depth other than 8 or 16 is played as 16-bit.
            audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        }

        int minBufferSize = AudioTrack.getMinBufferSize(header.sampleRate,
                channelConfiguration,
                audioEncoding);
        // 流模式
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                header.sampleRate, channelConfiguration,
                audioEncoding,
                minBufferSize,
                AudioTrack.MODE_STREAM);
        this.bufferSize = minBufferSize;
        this.inputStream = inputStream;
        this.sonic = sonic;
        this.totalBytes = totalBytes;
        this.listener = listener;
        this.position = seek;
        // The initial state is PLAY, so this starts the AudioTrack playing at once.
        setPlayState(this.playState);
    }

    //使用每一次读到的byte数据累加计算
    public float getProgress() {
        // Byte timing returns milliseconds. At 16000 Hz, 16-bit mono, the divisor is
        // 16000*2*1/1000 = 32 bytes per ms, so position 32000 gives 1000. Otherwise it returns a
        // fraction: 500 of 1000 bytes gives 0.5, and the result is 0 when position is out of range
        // or totalBytes is not positive.
        if (useByteTiming) {
            return position / (header.sampleRate * (header.bitsPerSample / 8.0f) * header.channels / 1000.0f);
        }

        long totalBytes = this.totalBytes;
        if (position < 0 || position > totalBytes || totalBytes <= 0) {
            return 0.0f;
        }
        return position / (totalBytes * 1.0f);
    }

    public void setInputStream(DataInputStream inputStream, long position) {
        // Swaps the stream and position under the monitor and notifies, so a loop waiting for data
        // picks up the new stream. If available() throws, totalBytes keeps its old value.
        synchronized (this) {
            this.position = position;
            this.inputStream = inputStream;
            try {
                totalBytes = inputStream.available();
            } catch (IOException e) {
                e.printStackTrace();
            }
            notify();
        }
    }

    public void setByteTiming(boolean useByteTiming) {
        this.useByteTiming = useByteTiming;
    }

    public void setRunning(boolean running) {
        synchronized (this) {
            this.running = running;
        }
    }

    /**
     * PAUSE only pauses the track, and the write loop then blocks in its pause wait. PLAY restarts
     * the track and notifies the waiting loop. STOP and RELEASE release the track and interrupt
     * this thread, so a thread cannot be restarted after either.
     */
    public void setPlayState(IPlay.PlayState playState) {
        this.playState = playState;
        synchronized (this) {
            switch (this.playState) {
                case PAUSE:
                    audioTrack.pause();
                    break;
                case STOP:
                case RELEASE:
                    audioTrack.stop();
                    audioTrack.release();
                    this.interrupt();
                    break;
                case PLAY:
                    audioTrack.play();
                    this.notify();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
    }

    @Override
    public void run() {
        Log.debug("PlayThread", " Start a new run thread" + Thread.currentThread());
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        playLoop:
        while (!Thread.currentThread().isInterrupted()) {
            // 只有进入等待后才跳过本轮读取
            boolean canRead = true;

            synchronized (this) {
                try {
                    // inputStream is volatile because setInputStream swaps it from another thread;
                    // its available() decides whether this pass reads.
                    int available = this.inputStream.available();
                    if (playState == IPlay.PlayState.PLAY && available > 0) {
                        canRead = true;
                    } else {
                        Log.debug("PlayThread", "wait play start " +
                                playState + " " + inputStream + " " + Thread.currentThread());
                        // With running false, an empty stream is treated as waiting for data
                        // rather than as the end, so buffering is reported and the track paused.
                        if (available <= 0) {
                            if (!this.running) {
                                listener.onWaitingData();
                                audioTrack.pause();
                            }
                        }
                        canRead = false;
                        // Waits up to 10 s, or until setPlayState(PLAY) or setInputStream
                        // notifies, then checks again. An interrupt during the wait is caught
                        // below and ends the loop.
                        wait(10000);
                        if (!Thread.currentThread().isInterrupted()) {
                            Log.debug("PlayThread", "wait play end" +
                                    playState + " " + inputStream + " " + Thread.currentThread());
                        } else {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (canRead) {
                // read and play
                try {
                    int readCount;
                    do {
                        byte[] buffer = new byte[bufferSize];
                        byte[] outBuffer = new byte[bufferSize];
                        readCount = this.inputStream.read(buffer, 0, bufferSize);
                        if (null != sonic) {
                            // A read of 0 or -1 is the end of data: Sonic's o is called and the
                            // remaining output is still drained below.
                            if (readCount <= 0) {
                                sonic.o();
                            } else {
                                position += readCount;
                                sonic.G(buffer, readCount);
                            }
                        } else {
                            // Without a Sonic, run returns immediately.
                            return;
                        }
                        int outCount;
                        do {
                            // Drains Sonic's output in chunks of up to bufferSize until it returns
                            // 0.
                            outCount = sonic.y(outBuffer, bufferSize);
                            if (outCount > 0 && null != audioTrack) {
                                try {
                                    synchronized (this) {
                                        // Blocks while paused until setPlayState(PLAY) notifies.
                                        // An interrupt here ends the whole loop.
                                        while (this.playState == IPlay.PlayState.PAUSE) {
                                            this.wait();
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().interrupt();
                                    break playLoop;
                                }

                                // A released track is no longer STATE_INITIALIZED, so writing
                                // stops and run ends.
                                if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                                    break playLoop;
                                }
                                if (playState != IPlay.PlayState.STOP
                                        && playState != IPlay.PlayState.PAUSE) {
                                    audioTrack.write(outBuffer, 0, outCount);
                                }
                            }
                        } while (outCount > 0 && !Thread.currentThread().isInterrupted());

                        // Completion is reported only when running is true. Either way the outer
                        // loop then finds no data: with running true it keeps waiting for a new
                        // stream, and with running false it reports onWaitingData.
                        if (readCount <= 0 && !Thread.currentThread().isInterrupted()) {
                            Log.debug("PlayThread", "play onComplete start" +
                                    playState + " " + inputStream + " " + Thread.currentThread());
                            boolean callBack = false;
                            synchronized (this) {
                                if (running) {
                                    callBack = true;
                                }
                            }
                            if (callBack) {
                                // 0: 正常播放完成
                                listener.onComplete(0);
                            }
                            Log.debug("PlayThread", "play onComplete end" +
                                    playState + " " + inputStream + " " + Thread.currentThread());
                        }
                    } while (readCount > 0 && !Thread.currentThread().isInterrupted());
                } catch (Exception e) {
                    TLog.log("play thread error " + Log.stackTraceToString(e));
                    // Read or write errors report status 2 only in PLAY; in other states they are
                    // only logged.
                    if ((playState == IPlay.PlayState.PLAY)) {
                        // 2: 播放出错
                        listener.onComplete(2);
                    }
                }
            }
        }

        Log.debug("PlayThread", " End a new run thread" + Thread.currentThread());
    }

    /**
     * Implemented by AudioTrackPlayerImpl; both methods are called on this thread.
     */
    interface PlayListener {
        void onWaitingData();

        void onComplete(int statusCode);
    }
}
