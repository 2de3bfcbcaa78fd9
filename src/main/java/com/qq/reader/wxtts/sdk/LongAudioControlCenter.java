/*
 * Plays one long text as a single streamed audio file. speak() resets earlier playback, starts a
 * progress notifier and a player thread, then has the SentenceProducer split the text. The first
 * split result becomes currentSentence, and its children locate the start offset before
 * voiceRequest fetches the audio. The player thread waits on dataLock until isSentenceReady
 * passes, then starts playback on the main looper. onSentenceReady, resume, pause and stop move
 * the volatile playState and signal dataAvailable, which the player thread reads to choose between
 * buffering and playing.
 */
package com.qq.reader.wxtts.sdk;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.com.yuewen.TLog;
import com.com.yuewen.TtsLogReport;
import com.qq.reader.wxtts.handler.ExecutorHandler;
import com.qq.reader.wxtts.handler.MainLooperHandler;
import com.qq.reader.wxtts.handler.progress.LongAudioProgressNotifier;
import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.log.RdmEvent;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.parse.SentenceProducer;
import com.qq.reader.wxtts.play.AbsOnPlayCallBack;
import com.qq.reader.wxtts.play.IPlay;
import com.qq.reader.wxtts.play.IPlay.PlayState;
import com.qq.reader.wxtts.request.IVoiceRequest;
import com.qq.reader.wxtts.request.PreloadManager;
import com.qq.reader.wxtts.util.Utils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class LongAudioControlCenter extends BaseControlCenter {

    private static final String TAG = "LongAudioControlCenter";
    /**
     * Guards both conditions below; every await and signal in this class runs while holding it.
     */
    private final ReentrantLock dataLock = new ReentrantLock();
    /**
     * Signalled by onSentenceReady and resume to wake the player thread while it waits for audio
     * or for the end of a paused buffering.
     */
    private final Condition dataAvailable = dataLock.newCondition();
    /**
     * Awaited by the player thread after it starts playback; that wait ends on a signal or on an
     * interrupt from resetPlayback or stop.
     */
    private final Condition playEnded = dataLock.newCondition();
    /**
     * Static, so it is shared by every instance; each startPlaybackThreads call takes a new value,
     * and player callbacks carrying an older value are dropped.
     */
    private static final AtomicInteger playSequence = new AtomicInteger();
    // 多个线程之间会更新这个值
    private volatile IPlay.PlayState playState = IPlay.PlayState.IDLE;
    private LongAudioProgressNotifier progressNotifier;
    private TtsService.OnSpeakListener speakListener;
    private InitParams initParams;
    private Context context;
    private Thread playerThread;
    /**
     * Set by init; speak returns early while it is false.
     */
    private boolean initialized = false;
    /**
     * Root sentence from the latest split whose children are the text pieces; the player thread,
     * main-looper runnables and voiceRequest callbacks all read it.
     */
    private Sentence currentSentence;
    /**
     * Child sentence that contains the requested start offset; the playback runnable does nothing
     * while it is null.
     */
    private Sentence offsetSentence;
    private float volume = 1.0F;
    private float speed = 1.0F;
    /**
     * Time of the latest speak call, used to report the delay until the first playback start.
     */
    private long requestStartTime = -1;
    private int sessionId;
    /**
     * Throttles the buffer-end info log to at most one line per 2000 ms.
     */
    private long lastBufferLogTime = 0;
    private final SentenceProducer sentenceProducer;
    private final IVoiceRequest voiceRequest;
    private final IPlay player;

    /**
     * Ready means the file named by the tag exists and is longer than bitRate / 8 bytes, or the
     * sentence offset equals 3. With a bitRate of 128000 the file must exceed 16000 bytes; a null
     * sentence or null tag is never ready.
     */
    private boolean isSentenceReady(Sentence sentence) {
        if (sentence == null) {
            return false;
        }
        String tag = sentence.getTag();
        if (tag == null) {
            return false;
        }
        File mp3File = new File(tag);
        // 文件需大于 bitRate / 8 字节
        long MIN_FILE_SIZE = (sentence.getTimeInfo().getDataInfo().bitRate / 8);
        return (mp3File.exists() && mp3File.length() > MIN_FILE_SIZE)
                || sentence.getOffset() == 3;
    }

    public LongAudioControlCenter(SentenceProducer sentenceProducer, IVoiceRequest voiceRequest, IPlay player) {
        this.sentenceProducer = sentenceProducer;
        this.voiceRequest = voiceRequest;
        this.player = player;
    }

    /**
     * 重启进度通知
     */
    private void restartProgressNotifier() {
        // Stops the previous notifier through its flag and an interrupt before replacing it, so
        // two notifiers never report progress for one session.
        if (progressNotifier != null) {
            progressNotifier.stopped = true;
            progressNotifier.interrupt();
        }
        // The new notifier is bound to whatever listener is set at this moment; a later
        // setSpeakListener does not reach it.
        progressNotifier = new LongAudioProgressNotifier(speakListener, player);
        progressNotifier.start();
    }

    /**
     * 释放当前正在播放对象
     */
    private void resetPlayback() {
        // Interrupting the player thread breaks whichever await it is blocked in; the
        // InterruptedException sets its stopped flag and ends its loop.
        player.stop();
        if (playerThread != null) {
            playerThread.interrupt();
            playerThread = null;
        }
        if (progressNotifier != null) {
            progressNotifier.stopped = true;
            progressNotifier.interrupt();
        }
        // Clearing both sentences makes isSentenceReady false and keeps the playback runnable from
        // acting until a new split sets them again.
        progressNotifier = null;
        offsetSentence = null;
        currentSentence = null;
    }

    /**
     * 播放这个长音频
     *
     * @param sentence
     */
    private void startPlayCurSentence(final Sentence sentence) {
        Log.debug(TAG, "startPlayCurSentence : ");
        if (TtsLogReport.getInstance().isEnabled()) {
            TtsLogReport.getInstance().report(RdmEvent.multiPlayEvent, sessionId + "", 0L, TtsLogReport.paramsBuilder().withSessionId(sessionId).build(), true);
        }
        // Both runnables go to the main looper in posting order, so onPlayStart reaches the
        // listener before the player starts.
        MainLooperHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (speakListener != null) {
                    speakListener.onPlayStart();
                }
            }
        });
        MainLooperHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // offsetSentence and playState are read when the runnable runs, not when it is
                // posted, so a stop or reset in between changes the result.
                if (offsetSentence != null) {
                    long timeLength = Utils.calculateSentenceTime(offsetSentence);
                    // head is a byte position computed from the offset sentence's play time and
                    // its data info; it is passed to startPlay as the start point in the file.
                    long head = Utils.bytesForDuration(offsetSentence.getTimeInfo().getDataInfo(), timeLength);
                    if (sentence != null) {
                        Log.debug(TAG, " mPlayer.playData : " + sentence.getChapterId() + " " + sentence.getBookId());
                        player.startPlay(sentence.getSequence(), sentence.getTag(), head, sentence.getOffset());
                        // A pause or stop that arrived while the runnable waited in the queue is
                        // applied right after startPlay, so the player ends in the state the
                        // caller asked for.
                        if (playState == IPlay.PlayState.PAUSE) {
                            player.pause();
                        } else if (playState == IPlay.PlayState.STOP) {
                            player.stop();
                        } else {
                            playState = IPlay.PlayState.PLAY;
                        }
                    }
                }
            }
        });
    }

    private void startPlaybackThreads() {
        // The callback captures the new sequence value; both overrides compare their argument with
        // the current value and ignore events from an earlier session.
        player.setCallback(new AbsOnPlayCallBack(playSequence.incrementAndGet()) {

            @Override
            protected void onBufferStart(final int sequence) {
                if (sequence != playSequence.get()) {
                    return;
                }
                Log.debug(TAG, " mPlayer onBuffering " + sequence);
                MainLooperHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (speakListener != null) {
                            speakListener.onBuffering();
                        }
                        Sentence curSentence = currentSentence;
                        // Buffering also raises event 1002 when the current sentence's state is
                        // 1001 or 1004.
                        if (speakListener != null && curSentence != null && (curSentence.getState() == 1001 || curSentence.getState() == 1004)) {
                            speakListener.onSpeakEvent(1002);
                        }
                    }
                });
            }

            @Override
            public void onCompleteSession(final int sessionId, final int sequence, final int status) {
                if (sequence != playSequence.get()) {
                    // 避免消息交叉
                    return;
                }
                Log.debug(TAG, " mPlayer onComplete " + sequence);
                MainLooperHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (speakListener != null) {
                            speakListener.onComplete(status);
                        }
                    }
                });
            }
        });

        playerThread = new Thread() {
            // Local flag, set only when an await or tryLock is interrupted; the loop has no other
            // exit.
            boolean stopped = false;

            @Override
            public void run() {
                super.run();
                while (!stopped) {
                    // Waits while the audio is not ready or a pause came during buffering;
                    // otherwise falls through to start playback.
                    if (!isSentenceReady(currentSentence) || playState == PlayState.PAUSE_BUFFERING) {
                        boolean lockRet = false;
                        try {
                            // tryLock with a 1000 ms limit keeps the loop from blocking forever on
                            // the lock; if it fails, the loop simply checks the sentence again.
                            lockRet = dataLock.tryLock(1000, TimeUnit.MILLISECONDS);
                            if (lockRet) {
                                // The buffering notice is posted only on the first pass into
                                // BUFFERING, so the listener is not told again on every 5-second
                                // retry.
                                if (playState != PlayState.BUFFERING) {
                                    Log.debug(TAG, "hasAvailableData : onBuffering");
                                    MainLooperHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (playState != PlayState.PAUSE_BUFFERING && speakListener != null) {
                                                speakListener.onBuffering();
                                            }
                                            Sentence curSentence = currentSentence;
                                            if (speakListener != null && curSentence != null && (curSentence.getState() == 1001 || curSentence.getState() == 1004)) {
                                                speakListener.onSpeakEvent(1002);
                                            }
                                        }
                                    });
                                    // PAUSE_BUFFERING is kept as is so that pause is not lost;
                                    // resume later clears it.
                                    if (playState != PlayState.PAUSE_BUFFERING) {
                                        playState = PlayState.BUFFERING;
                                    }
                                }
                                Log.debug(TAG, "waitingDataLock : await start");
                                // Bounded wait: even with no signal the loop rechecks readiness
                                // every 5 seconds.
                                dataAvailable.await(5, TimeUnit.SECONDS);
                                Log.debug(TAG, "waitingDataLock : await end");
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            stopped = true;
                        } finally {
                            if (lockRet) {
                                dataLock.unlock();
                            }
                        }
                    } else {
                        // 缓冲中被暂停时，等待恢复
                        try {
                            dataLock.lock();
                            // The state may have become PAUSE_BUFFERING after the check at the top
                            // of the loop; in that case the thread waits without a limit for
                            // resume to signal.
                            if (playState == PlayState.PAUSE_BUFFERING) {
                                dataAvailable.await();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            stopped = true;
                            continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dataLock.unlock();
                        }
                        playState = PlayState.PLAY;
                        // Playing goes through the main looper; this thread does not touch the
                        // player directly.
                        startPlayCurSentence(currentSentence);
                        long curTime = System.currentTimeMillis();
                        long delta = curTime - requestStartTime;
                        Log.debug("play", "delay=" + delta);
                        if (TtsLogReport.getInstance().isEnabled()) {
                            // The first-speak delay is measured from the speak call and reported
                            // with rate 10.
                            TtsLogReport.getInstance().reportWithRate(RdmEvent.multiFirstSpeakCostEvent, "", delta, TtsLogReport.paramsBuilder().withSessionId(sessionId).build(), true, 10);
                        }
                        try {
                            Log.debug(TAG, "play state waiting play end before" + String.valueOf(playState));
                            dataLock.lock();
                            // Blocks until playEnded is signalled or the thread is interrupted, so
                            // one thread starts at most one playback per loop pass.
                            playEnded.await();
                            Log.debug(TAG, "play state waiting play end after" + String.valueOf(playState));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            stopped = true;
                        } finally {
                            dataLock.unlock();
                        }
                    }
                }
            }
        };

        playerThread.start();
    }

    /**
     * 切分每个句子，同时获取当前正在播放句子在这个长音频的哪个位置
     *
     * @param content
     * @param startOffset
     * @param commonReqPara
     */
    private void splitSentence(String content, final int startOffset, String bid, String cid, CommonReqPara commonReqPara) {
        Log.debug(TAG, "startSplitSentence : " + startOffset + " bid =" + bid + " " + cid);
        sentenceProducer.split(content, startOffset, bid, cid, context, commonReqPara, sessionId, new SentenceProducer.SentenceSplitListener() {
            @Override
            public void onSplit(List<Sentence> sentences) {
                TLog.d("onSplit : ing " + sentences.size());
                // Only the first split result is used; its children become the pieces the progress
                // notifier tracks.
                currentSentence = sentences.get(0);
                if (progressNotifier != null) {
                    progressNotifier.setSentences(currentSentence.getChildren());
                }
            }

            @Override
            public void onComplete() {
                if (currentSentence != null) {
                    List<Sentence> children = currentSentence.getChildren();
                    TLog.d("onSplitEnd children.size=" + children.size());
                    for (Sentence sentence : children) {
                        int start = sentence.getStartIndex();
                        int end = start + sentence.getLength();
                        // Picks the child whose range [start, start + length) holds the start
                        // offset and stores the offset inside it as preload. For a child starting
                        // at 100 with length 50, offset 120 matches and preload becomes 20.
                        if (startOffset >= start && startOffset < end) {
                            offsetSentence = sentence;
                            offsetSentence.setPreload(startOffset - start);
                            break;
                        }
                    }
                    // If no child holds the offset, playback starts from the last child.
                    if (offsetSentence == null) {
                        offsetSentence = children.get(children.size() - 1);
                    }
                    currentSentence.setParent(offsetSentence);
                    currentSentence.setVoiceType(sessionId);
                    Log.debug(TAG, "onSplitEnd");
                    // Requests the audio for the whole root sentence; onSentenceReady and
                    // onSentenceError later report the result.
                    voiceRequest.requestMp3Data(currentSentence);
                    Log.debug(TAG, "onSplitEnd : requestMp3Data");
                    if (currentSentence.getTimeInfo().getDataInfo().subState != 0 && speakListener != null) {
                        speakListener.onSpeakEvent(1003);
                    }
                } else {
                    // A finished split without any result is reported as event 1002 plus an error
                    // log tagged "parse1".
                    if (speakListener != null) {
                        speakListener.onSpeakEvent(1002);
                    }
                    if (TtsLogReport.getInstance().isEnabled()) {
                        TtsLogReport.getInstance().report(RdmEvent.multiPlayErrorEvent, "parse1", 0L, TtsLogReport.paramsBuilder().withSessionId(sessionId).build(), true);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                TLog.w(" on split message " + "onFail");
                if (speakListener != null) {
                    speakListener.onSpeakEvent(1002);
                }
                if (TtsLogReport.getInstance().isEnabled()) {
                    TtsLogReport.getInstance().report(RdmEvent.multiPlayErrorEvent, "parse2", 0L, TtsLogReport.paramsBuilder().withSessionId(sessionId).build(), true);
                }
            }
        });
    }

    @Override
    public void setVolume(float flVolume) {
        volume = flVolume;
        // The argument is clamped to 0 to 100 before it goes to the player, while the stored
        // volume keeps the value as passed in.
        if (flVolume < 0) {
            flVolume = 0;
        } else if (flVolume > 100) {
            flVolume = 100;
        }
        player.setSpeed(flVolume);
        // The player's voice latency is sent to the listener as a progress update.
        int latency = player.getVoiceLatency();
        TtsService.OnSpeakListener listener = this.speakListener;
        if (listener != null) {
            listener.onProgressUpdate(latency);
        }
    }

    @Override
    public void setSessionId(int id) {
        sessionId = id;
        // Values other than the 1.0 default are applied again, so settings made before the session
        // id was set carry over.
        if (volume != 1.0f) {
            setVolume(volume);
        }
        if (speed != 1.0f) {
            setSpeed(speed);
        }
    }

    @Override
    public void speak(String content, int startOffset, @Nullable String bid, String cid) {
        Log.debug(TAG, "speak=" + startOffset + " bid=" + bid + " chapterId=" + cid);
        // A negative offset is logged with a stack trace and replaced by 0 instead of rejecting
        // the call.
        if (startOffset < 0) {
            Log.error(TAG, "外部传入的startOffset值异常:" + startOffset);
            new RuntimeException("外部传入的startOffset值异常:" + startOffset).printStackTrace();
            startOffset = 0;
        }
        requestStartTime = System.currentTimeMillis();
        if (!initialized) {
            return;
        }
        // Null text and text longer than 349525 characters are dropped without any listener
        // callback.
        if (content == null || content.length() > 349525) {
            Log.error(TAG, "speak error content isnull=" + (content == null) + " " + startOffset + " bid=" + bid + " chapterId=" + cid);
            return;
        }
        // Earlier playback is torn down before the empty check, so even an empty speak stops what
        // was playing.
        resetPlayback();
        // Empty text, or an offset at or past the end, completes with reason 1 at once; without a
        // listener the call goes on to start threads and split.
        if (speakListener != null && (TextUtils.isEmpty(content) || startOffset >= content.length())) {
            Log.debug(TAG, "speak is empty");
            // 没有内容，播放完毕
            MainLooperHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    speakListener.onComplete(1);
                }
            });
            return;
        }

        restartProgressNotifier();
        startPlaybackThreads();

        splitSentence(content, startOffset, bid, cid, CommonReqPara.fromInitParams(initParams));
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        player.setVolume(speed);
    }

    @Override
    public void init(Context context, InitParams initParams) {
        this.context = context;
        this.initParams = initParams;
        initialized = true;
        voiceRequest.init(context, initParams, this);
        voiceRequest.start();
    }

    @Override
    public void speakFromOffset(String content, int startOffset, @Nullable String bid, String cid, int sessionId) {
        speak(content, startOffset, bid, cid);
    }

    @Override
    public void onSentenceError(Sentence sentence) {
        // The failed sentence becomes current; its state selects the log label, "decode" for 1004
        // and "download" for 1001, and any other state gives an empty label.
        currentSentence = sentence;
        Log.error(TAG, "onRequestFail-onFail=" + sentence.getAudioUrl());
        if (TtsLogReport.getInstance().isEnabled()) {
            String errDesc = "";
            switch (sentence.getState()) {
                case 1004:
                    errDesc = "decode";
                    break;
                case 1001:
                    errDesc = "download";
                    break;
            }
            TtsLogReport.getInstance().report(RdmEvent.multiPlayErrorEvent, errDesc, 0L, TtsLogReport.paramsBuilder().withSessionId(sessionId).build(), true);
        }
    }

    @Override
    public void speakOffline(String content, String bid, int startOffset) {
        Log.debug(TAG, "speak Offline Mode not support");
    }

    @Override
    public void onSentenceReady(Sentence data) {
        // Updates for sentences other than the current one are ignored.
        if (data == currentSentence) {
            if (data.getState() == 1000) {
                player.onBufferEnd();
                long curTime = System.currentTimeMillis();
                // Buffer-end log lines are limited to one per 2000 ms.
                if (curTime - lastBufferLogTime > 2000) {
                    Log.info(TAG, "bufferEnd bid=" + data.getBookId() + " cid=" + data.getChapterId());
                    lastBufferLogTime = curTime;
                }
            }
            // The player's int state is compared with the enum's ordinal; if the player itself is
            // buffering, the new data goes straight to it instead of waking the thread.
            if (player.getState() == PlayState.BUFFERING.ordinal()) {
                player.onBufferUpdate(data.getSequence(), data.getTag(), data.getOffset());
            } else if (playState == PlayState.PLAY || playState == PlayState.BUFFERING) {
                try {
                    dataLock.lock();
                    // Signals only when the player thread is in fact waiting on dataAvailable.
                    if (dataLock.hasWaiters(dataAvailable)) {
                        Log.debug(TAG, "before onRequestSuccess waitingDataLock signal all");
                        dataAvailable.signalAll(); // 唤醒播放线程
                        Log.debug(TAG, "after onRequestSuccess waitingDataLock signal all");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dataLock.unlock();
                }
            }
        }
    }

    @Override
    public void setSpeakListener(TtsService.OnSpeakListener mSpeakListener) {
        speakListener = mSpeakListener;
    }

    @Override
    public void pause() {
        Log.debug(TAG, "before pause " + playState);
        // Only BUFFERING and PLAY can be paused; in any other state the call does nothing.
        if (player != null && playState == PlayState.BUFFERING) {
            player.pause();
            // Marks that the pause came during buffering; the player thread then waits for resume
            // instead of starting playback.
            playState = PlayState.PAUSE_BUFFERING;
        } else if (player != null && playState == PlayState.PLAY) {
            Log.debug(TAG, "real pause " + playState);
            player.pause();
            playState = PlayState.PAUSE;
        }
    }

    @Override
    public void release() {
        Log.debug(TAG, "release " + playState);
        // Exceptions from stop are swallowed so the player, request and executor pools are still
        // released.
        try {
            stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        playState = PlayState.RELEASE;
        player.release();
        voiceRequest.release();
        // Shuts down the shared executor pools and clears all pending main-looper posts.
        ExecutorHandler.getInstance().shutdownPools();
        MainLooperHandler.getInstance().removeAll();
    }

    @Override
    public void resume() {
        Log.debug(TAG, "resume " + playState);
        // A pause during buffering is undone by waking the player thread; the player is not
        // resumed here because the thread starts playback itself.
        if (playState == PlayState.PAUSE_BUFFERING) {
            try {
                dataLock.lock();
                if (dataLock.hasWaiters(dataAvailable)) {
                    dataAvailable.signalAll(); // 唤醒播放线程
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dataLock.unlock();
            }
            playState = PlayState.PLAY;
        } else if (player != null && playState == PlayState.PAUSE) {
            player.resume();
            playState = PlayState.PLAY;
        }
    }

    @Override
    public void stop() {
        Log.debug(TAG, "stop " + playState);
        // STOP is set first, so a playback runnable still queued calls player.stop right after it
        // starts.
        playState = PlayState.STOP;
        resetPlayback();
        voiceRequest.stop();
        player.stop();
        if (playerThread != null) {
            playerThread.interrupt();
            playerThread = null;
        }
        // Also releases the preload data for this context, cancels pending executor tasks and
        // clears queued main-looper posts, dropping any listener callbacks not yet delivered.
        PreloadManager.getInstance().release(context);
        ExecutorHandler.getInstance().cancelAll();
        MainLooperHandler.getInstance().removeAll();
    }
}
