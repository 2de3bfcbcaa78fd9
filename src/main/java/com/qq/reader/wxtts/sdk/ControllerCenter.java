/*
 * Plays a text as speech by splitting it into numbered sentences, having each one synthesized, and
 * handing them to the player strictly in sequence order. A conversion thread takes sentences from
 * the pending queue and passes each to the voice request. Finished sentences come back through
 * onSentenceReady into readySentences, keyed by sequence. A play thread holds playLock while it
 * waits on playCondition for the sentence at playIndex. It then posts that sentence to the main
 * looper and waits on playEndCondition until the player callback advances playIndex. init must run
 * first, because startSpeak and resynthesize return early until initialized is set.
 */
package com.qq.reader.wxtts.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.com.yuewen.TLog;
import com.com.yuewen.TtsLogReport;
import com.qq.reader.wxtts.handler.ExecutorHandler;
import com.qq.reader.wxtts.handler.MainLooperHandler;
import com.qq.reader.wxtts.handler.progress.BaseProgressNotifier;
import com.qq.reader.wxtts.handler.progress.ProgressNotifier;
import com.qq.reader.wxtts.libinterface.tencentcloudtts.offline.OfflineAssetsManager;
import com.qq.reader.wxtts.libinterface.tencentcloudtts.offline.SougouVoice;
import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.log.RdmEvent;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.parse.SentenceProducer;
import com.qq.reader.wxtts.play.AbsOnPlayCallBack;
import com.qq.reader.wxtts.play.IPlay;
import com.qq.reader.wxtts.request.IVoiceRequest;
import com.qq.reader.wxtts.util.AbsRunnable;
import com.qq.reader.wxtts.util.ThreadCounter;
import com.qq.reader.wxtts.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class ControllerCenter extends BaseControlCenter {
    private static final String logTag = Utils.getLogTag(ControllerCenter.class.getSimpleName());
    /**
     * Each registerPlayCallback takes the next value as the callback's id. Callbacks compare their
     * id with the current value and drop events when they differ, so events from an earlier
     * registration, or any event after stop sets this to -1, are ignored. The counter is static,
     * so every instance shares it.
     */
    private static final AtomicInteger listenerIdCounter = new AtomicInteger();
    private final SentenceProducer sentenceProducer;
    private final IVoiceRequest voiceRequest;
    private final IPlay player;
    private Thread playThread;
    private BaseProgressNotifier progressNotifier;
    private volatile SentenceConvertThread convertThread;
    /**
     * Sentences waiting for synthesis, in the order given by Sentence's own comparison. It is
     * package-visible so PreloadSentenceCollector can offer into it.
     */
    final PriorityBlockingQueue<Sentence> pendingSentences = new PriorityBlockingQueue<>();
    /**
     * Every sentence of the current text, in split order; used to find sentences that went missing
     * and to rebuild the queue in resynthesize.
     */
    private final List<Sentence> allSentences = new CopyOnWriteArrayList<>();
    /**
     * Synthesized sentences keyed by sequence. The play thread removes each one when it takes it.
     */
    private final Map<Integer, Sentence> readySentences = new ConcurrentHashMap<>();
    private final ReentrantLock playLock = new ReentrantLock();
    private TtsService.OnSpeakListener speakListener;
    /**
     * Play thread waits here for the next sentence to become ready, or for playback to resume
     * after a pause.
     */
    private final Condition playCondition = playLock.newCondition();
    /**
     * Play thread waits here while the player plays a sentence; notifyPlayEnd signals it after the
     * completion callback.
     */
    private final Condition playEndCondition = playLock.newCondition();
    /**
     * Sequence number of the sentence to play next; -1 until the first split batch arrives.
     */
    private final AtomicInteger playIndex = new AtomicInteger(-1);
    /**
     * Sequence of the first sentence; subtracting it from a sequence gives that sentence's
     * position in allSentences.
     */
    private volatile int startIndex = -1;
    /**
     * Sequence of the last split sentence; while it is -1 the play loop has no end bound.
     */
    private volatile int endIndex = -1;
    /**
     * -1 means never set, and setSessionId reapplies it only after it has been set.
     */
    private float speed = -1;
    private float volume = 1;
    private volatile IPlay.PlayState playState = IPlay.PlayState.IDLE;
    /**
     * Time the previous sentence completed; the next postPlaySentence reports the gap and resets
     * it to -1.
     */
    private long pendingPlayTimestamp = -1;
    private boolean initialized = false;
    /**
     * Counts completions with code 2; the eleventh one resets it and stops playback.
     */
    private int assetErrorCount = 0;
    private volatile Sentence currentSentence;
    private boolean repeatForever;
    private int repeatCount;
    /**
     * Elapsed realtime at startSpeak; set to 0 once the first-speak cost has been reported, so it
     * is reported once per speak.
     */
    private long speakStartTime;
    /**
     * Set while the play thread waits for a sentence that is still being synthesized, and cleared
     * when a ready sentence is played.
     */
    private boolean waitingForBuffer = false;
    final List<Sentence> preloadSentences = new ArrayList<>();
    private InitParams initParams;
    private Context context;
    /**
     * Records a voice change made while paused; resume then resynthesizes instead of simply
     * resuming.
     */
    private boolean voiceChangePending = false;


    ControllerCenter(SentenceProducer sentenceProducer, IVoiceRequest voiceRequest, IPlay player) {

        this.sentenceProducer = sentenceProducer;
        this.voiceRequest = voiceRequest;
        this.player = player;
    }

    private CommonReqPara buildCommonReqPara(InitParams params) {
        return CommonReqPara.fromInitParams(params);
    }


    /**
     * Returns true when the sentence must not be played now, either because it was requeued or
     * because an error event and a stop were posted; false lets the play thread play it. Only
     * sentences with offset -1 are checked.
     */
    private boolean handleOfflineError(final Sentence sentence) {
        if (sentence.getOffset() != -1) {
            return false;
        }

        if (sentence.getState() == -10000) {
            SougouVoice voice = OfflineAssetsManager.findVoice(sentence.getBookId(), sentence.getVoiceType());
            boolean assetEffect = OfflineAssetsManager.checkAssets(context, initParams.getOfflineResPath(), initParams.getSoDir(), voice);
            // A sentence whose asset check returns false is requeued if it is not already queued
            // and its count is below 6. In every other case the listener is told and a stop is
            // posted.
            if (!assetEffect && !pendingSentences.contains(sentence) && sentence.getCount() < 6) {
                requeueSentence(sentence);
                return true;
            }

            MainLooperHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (speakListener != null) {
                        speakListener.onSpeakEvent(-10000);
                        if (TtsLogReport.getInstance().isEnabled()) {
                            String event = RdmEvent.playOnlineErrorEvent;
                            // A negative voice type selects the offline error event; otherwise the
                            // online one is used.
                            if (voiceRequest != null && sentence.getVoiceType() < 0) {
                                event = RdmEvent.playOfflineErrorEvent;
                            }
                            TtsLogReport.getInstance()
                                .report(event, "assetNotExist", 0, TtsLogReport.paramsBuilder().sentence(sentence).build(), true);

                        }

                        // The stop is posted as its own main-looper message, so it runs after this
                        // listener callback returns.
                        MainLooperHandler.getInstance().post(() -> stop());
                    }
                }
            });
            return true;
        } else if (sentence.getState() == -8782104) {
            MainLooperHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (speakListener != null) {
                        speakListener.onSpeakEvent(-8782104);
                        if (TtsLogReport.getInstance().isEnabled()) {
                            String event = RdmEvent.playOnlineErrorEvent;
                            if (voiceRequest != null && sentence.getVoiceType() < 0) {
                                event = RdmEvent.playOfflineErrorEvent;
                            }
                            TtsLogReport.getInstance()
                                .report(event, "offlineAuthorError", 0, TtsLogReport.paramsBuilder().sentence(sentence).build(), true);
                        }

                        MainLooperHandler.getInstance().post(() -> stop());
                    }
                }
            });
            return true;
        } else {
            // Any other state is only reported; false is returned, so the sentence is still
            // played.
            if (TtsLogReport.getInstance().isEnabled()) {
                String event = RdmEvent.playOnlineErrorEvent;
                if (sentence.getVoiceType() < 0) {
                    event = RdmEvent.playOfflineErrorEvent;
                }
                TtsLogReport.getInstance()
                    .report(event, "offlineErrorSkip", 0, TtsLogReport.paramsBuilder().sentence(sentence).build(), true);
            }

        }
        return false;
    }


    /**
     * Null is ignored. The conversion thread will take the sentence from the queue again.
     */
    private void requeueSentence(Sentence sentence) {
        if (sentence != null) {
            Log.debug(logTag, "insertSentence2SyncQueue 重新合成:" + sentence);
            pendingSentences.offer(sentence);
        }
    }

    /**
     * 准备音频数据
     */
    private boolean prepareSentence(int index) {
        Sentence sentence = readySentences.get(index);
        if (sentence != null) {
            if (sentence.getVoiceType() != voiceRequest.getScene()) {  //timbre switch needs to be resynthesized
                Log.debug(logTag, "切换声音 重新请求:" + sentence.getSequence());
                readySentences.remove(index);
                requeueSentence(sentence);
                return true;
            }
            return false;
        }

        if (!pendingSentences.isEmpty()) {
            for (Sentence sen : pendingSentences) {
                if (sen.getSequence() == index) {
                    Log.debug(logTag, "等待合成:" + sen.getSequence());
                    return true;
                }
            }
        }
        if (voiceRequest.isCurrent(index)) {
            Log.debug(logTag, "正在合成中:" + index);
            return true;
        }


        // The bound compares a position, not a sequence: with startIndex 10 and five sentences,
        // index 13 gives 3 < 5, so the list is searched; index 15 is skipped.
        if (index >= 0 && index - startIndex < allSentences.size()) {
            for (Sentence sen : allSentences) {
                if (sen.getSequence() == index) {
                    requeueSentence(sen);
                    Log.debug(logTag, "合成漏掉了,重新合成:" + sen.getSequence());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on the executor so the player callback never blocks on playLock. It signals only in
     * PLAY state and only if the play thread is already waiting on playEndCondition.
     */
    private void notifyPlayEnd() {
        TLog.log("notifyPlayEnd:通知播放 out runner readySize" + readySentences.size());
        ExecutorHandler.getInstance().submit(new AbsRunnable() {

            @Override
            public void runTask() {
                try {
                    if (playState == IPlay.PlayState.PLAY) {
                        playLock.lock();
                        try {
                            if (playLock.hasWaiters(playEndCondition)) {
                                Log.debug(logTag, ": mWaitingPlayLock.signal()");
                                playEndCondition.signal();
                                TLog.log("onGetTssData:通知播放 in runner readySize" + readySentences.size());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.debug(logTag, "notifyPlayEnd exception: " + e.getMessage());
                        } finally {
                            try {
                                playLock.unlock();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.debug(logTag, "notifyPlayEnd unlock exception: " + e.getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.debug(logTag, "notifyPlayEnd run exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Posted to the main looper. The listener gets the start and the current player latency, and
     * the first-speak cost since startSpeak is reported once.
     */
    private void notifySpeakStart() {
        MainLooperHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (speakListener != null) {
                    Log.debug(logTag, "this is speak start onStart " + String.valueOf(currentSentence));
                    speakListener.onPlayStart();
                    speakListener.onProgressUpdate(player.getVoiceLatency());
                    if (speakStartTime != 0) {
                        if (TtsLogReport.getInstance().isEnabled()) {
                            TtsLogReport.getInstance()
                                .reportEvent(RdmEvent.firstSpeakCostEvent, "",
                                    SystemClock.elapsedRealtime() - speakStartTime, TtsLogReport.paramsBuilder().sentence(currentSentence).build(),
                                    true, 10);
                        }

                        speakStartTime = 0;
                    }
                }
            }
        });
    }

    /**
     * Posted at the front of the main queue so playback starts ahead of other pending messages.
     * After the player starts, the state is reconciled: a pause or stop that arrived meanwhile is
     * applied to the player, otherwise the state becomes PLAY.
     */
    private void postPlaySentence(final Sentence sentence) {
        TLog.log("post play data outer handler:" + sentence.getSequence());
        MainLooperHandler.getInstance().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                TLog.log("post play data in handler :" + sentence.getSequence());
                if (TtsLogReport.getInstance().isEnabled()) {
                    String event;
                    // A voice type above 0 counts as online; 0 and negative types use the offline
                    // event.
                    if (sentence.getVoiceType() > 0) {
                        event = RdmEvent.playOnlineVoiceEvent;
                    } else {
                        event = "ywtts_event_play_offline_voice";
                    }
                    TtsLogReport.getInstance().reportEvent(
                        event,
                        sentence.getVoiceType() + "",
                        1, TtsLogReport.paramsBuilder().sentence(sentence).build(), true, 10);
                }
                player.play(sentence.getSequence(), sentence.getTag(), sentence.getOffset());
                if (pendingPlayTimestamp != -1) {
                    if (TtsLogReport.getInstance().isEnabled()) {
                        TtsLogReport.getInstance()
                            .reportEvent(RdmEvent.playDelayEvent, "",
                                System.currentTimeMillis() - pendingPlayTimestamp,
                                TtsLogReport.paramsBuilder().sentence(sentence).build(),
                                true, 10);
                    }

                    pendingPlayTimestamp = -1;
                }
                if (playState == IPlay.PlayState.PAUSE) {
                    player.pause();
                } else if (playState == IPlay.PlayState.STOP) {
                    player.stop();
                } else {
                    playState = IPlay.PlayState.PLAY;
                }
                TLog.log("postPlaySentence end :" + String.valueOf(sentence));
            }
        });
    }

    /**
     * Restarts synthesis after a voice change while keeping the playback position. Threads and the
     * player are stopped, the voice request is reinitialised, both queues are emptied, and the
     * pending queue is refilled from two sentences before the current one. playIndex is left
     * unchanged, so playback continues at the same sentence.
     */
    private synchronized void resynthesize() {
        if (!initialized) {
            Log.debug(logTag, " tts not initialized ");
            return;
        }
        Log.debug(logTag, " reSynSentence voice  = " + (voiceRequest != null ? voiceRequest.getScene() : ""));
        voiceRequest.stop();
        // The repeat setting goes to the request's setSpeed; Integer.MAX_VALUE stands for
        // repeating forever.
        voiceRequest.setSpeed(repeatForever ? Integer.MAX_VALUE : repeatCount);
        if (playThread != null) {
            playThread.interrupt();
        }
        if (convertThread != null) {
            convertThread.interrupt();
        }
        if (player != null) {
            player.stop();
            player.setCallback(null);
        }
        currentSentence = null;
        if (voiceRequest != null) {
            voiceRequest.stop();
            voiceRequest.release();
            voiceRequest.init(context, initParams,ControllerCenter.this);
            voiceRequest.start();
        }

        pendingSentences.clear();
        readySentences.clear();
        voiceRequest.cancelDownloads();

        // This local shadows the field. It is the current position in allSentences: playIndex 14
        // with startIndex 10 gives 4, so start is 2 and sentences 2 onward are queued again.
        int startIndex = playIndex.get() - this.startIndex;
        int start = Math.max(0, startIndex - 2);
        for (int i = start; i < allSentences.size(); i++) {
            pendingSentences.add(allSentences.get(i));
        }

        startPlayThread();
        startConvertThread();
    }


    /**
     * The producer reports sentences in batches. The first sentence seen sets startIndex and, if
     * unset, playIndex. Each batch moves endIndex to its last sequence. Every sentence goes into
     * both the pending queue and allSentences.
     */
    private void splitShortText(String content, int startOffset, String bookId, String chapterId, InitParams initParams,
        Context context) {
        allSentences.clear();

        CommonReqPara reqPara = buildCommonReqPara(initParams);
        sentenceProducer.split(content, startOffset, bookId, chapterId, context, reqPara, voiceRequest.getScene(),
            new SentenceProducer.SentenceSplitListener() {
                @Override
                public void onSplit(List<Sentence> items) {
                    TLog.log("short audio parser success " + items.size());
                    for (Sentence sentence : items) {

                        if (startIndex == -1) {
                            startIndex = sentence.getSequence();
                            sentence.incrementCount();
                        }

                        if (playIndex.get() == -1) {
                            playIndex.set(sentence.getSequence());
                        }
                        endIndex = items.get(items.size() - 1).getSequence();
                        pendingSentences.add(sentence);
                        allSentences.add(sentence);
                    }
                }

                @Override
                public void onComplete() {
                    TLog.log("short audio parser success end ");
                    // endIndex still -1 at completion means no sentence was produced, so the
                    // listener gets completion code 1 at once.
                    if (endIndex == -1 && speakListener != null) {
                        MainLooperHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Log.debug(logTag, "start onStart requestSentence");
                                speakListener.onComplete(1);
                            }
                        });

                    }
                }

                @Override
                public void onFail(String reason) {
                    TLog.log("short audio parser fail " + reason);
                }
            });

    }


    /**
     * Clears all per-speech state: it stops the progress notifier and both threads, cancels
     * executor tasks and empties the queues. Removing every main-looper message drops listener
     * posts and play requests left from the previous speech. allSentences is left for
     * splitShortText to clear.
     */
    private synchronized void resetPlayback() {
        if (progressNotifier != null) {
            Log.debug(logTag, "reset:" + progressNotifier.hashCode());
            progressNotifier.stopped = true;
            progressNotifier.interrupt();
            progressNotifier = null;
        }
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }

        if (convertThread != null) {
            convertThread.interrupt();
            convertThread = null;
        }

        ExecutorHandler.getInstance().cancelAll();
        player.stop();
        voiceRequest.stop();
        endIndex = -1;
        startIndex = -1;
        playIndex.set(-1);
        pendingSentences.clear();
        readySentences.clear();
        currentSentence = null;
        MainLooperHandler.getInstance().removeCallbacksAndMessages(null);
    }

    /**
     * Each registration takes a fresh id, so any callback registered before is ignored from then
     * on. Code 2 completions are counted first. A completion at endIndex ends the speech. Any
     * other completion advances playIndex and wakes the play thread.
     */
    private void registerPlayCallback() {
        player.setCallback(new AbsOnPlayCallBack(listenerIdCounter.incrementAndGet()) {
            @Override
            protected void onBufferStart(final int listenerId) {
                Log.debug(logTag, "playing on on buffering");
                if (listenerId != listenerIdCounter.get()) {
                    return;
                }
                MainLooperHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (speakListener != null) {
                            speakListener.onBuffering();
                        }
                    }
                });
            }

            @Override
            public void onCompleteSession(final int sequence, final int listenerId, int code) {
                Log.debug(logTag, "mSpeakCallBack.onComplete()000:" + sequence
                    + " listenerid=" + listenerId + " centerLid=" + listenerIdCounter.get()
                    + " " + listenerIdCounter.hashCode() + " center=" + ControllerCenter.this.hashCode());
                if (listenerId != listenerIdCounter.get()) {
                    return;
                }

                Log.debug(logTag, "onComplete:" + sequence + "|mEndIndex:" + endIndex);

                if (code == 2) {
                    assetErrorCount++;
                    // Only the eleventh code-2 completion stops playback. Earlier ones fall
                    // through and are handled like normal completions.
                    if (assetErrorCount > 10) {
                        assetErrorCount = 0;
                        if (speakListener != null) {

                            if (TtsLogReport.getInstance().isEnabled()) {
                                String event = RdmEvent.playOnlineErrorEvent;
                                if (voiceRequest != null && voiceRequest.getScene() < 0) {
                                    event = RdmEvent.playOfflineErrorEvent;
                                }
                                TtsLogReport.getInstance()
                                    .report(event, "assetNoExist", 0,
                                        TtsLogReport.paramsBuilder().voiceRequest(voiceRequest).build(), true);

                            }
                            speakListener.onSpeakEvent(-10000);
                            MainLooperHandler.getInstance().post(() -> ControllerCenter.this.stop());
                        }
                        return;
                    }
                }

                if (endIndex != -1 && sequence == endIndex) {
                    if (speakListener != null) {
                        Log.debug(logTag, "start notify complete ");
                        if (listenerId != listenerIdCounter.get()) {
                            return;
                        }
                        Log.debug(logTag, "mSpeakCallBack.onComplete()111:" + sequence
                            + " listenerid=" + listenerId + " centerLid=" + listenerIdCounter.get()
                            + " " + listenerIdCounter.hashCode()
                            + " play code= " + code +
                            " errorCode=" + (currentSentence != null ? currentSentence.getState() : "null")
                        );
                        // With code 1, the final state comes from the current sentence: 0 becomes
                        // 2, and 2 is also used when there is no current sentence. Any other code
                        // reports 0.
                        if (code == 1) {
                            int state = 2;
                            if (currentSentence != null) {
                                state = currentSentence.getState();
                            }
                            if (state == 0) {
                                state = 2;
                            }
                            speakListener.onComplete(state);
                        } else {
                            speakListener.onComplete(0);
                        }

                    }
                } else {
                    playIndex.incrementAndGet();
                    Log.debug(logTag, "onComplete:" + sequence + "|mPlayIndex:" + String.valueOf(playIndex));
                    pendingPlayTimestamp = System.currentTimeMillis();

                    notifyPlayEnd();
                }
            }
        });

    }

    /**
     * Submitted to the executor. The signal is skipped while paused, so the play thread stays
     * blocked until resume sets PLAY and calls this again.
     */
    private void notifyRequestSuccess() {
        ExecutorHandler.getInstance().submit(new AbsRunnable() {
            @Override
            public void runTask() {
                playLock.lock();
                try {
                    if (playState == IPlay.PlayState.PAUSE) {
                        return;
                    }
                    if (playLock.hasWaiters(playCondition)) {
                        Log.debug(logTag, "notifyRqeSuccess before mWaitingPlayCondition.signalAll()");
                        playCondition.signal();
                        Log.debug(logTag, "notifyRqeSuccess after mWaitingPlayCondition.signalAll()");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    playLock.unlock();

                }
            }
        });
    }

    /**
     * Steps run in this order: validate, cut the text at startOffset, reset the previous speech,
     * then start the progress notifier, the voice request, the split and both threads. The split
     * runs before the threads so the queue already has sentences.
     */
    private synchronized void startSpeak(String content, int startOffset, String bookId, String chapterId,
        boolean offline, int repeat) {
        if (!initialized) {
            Log.debug(logTag, " tts not initialized ");
            return;
        }

        if (content == null || content.length() > 349525) {//sentence max length
            Log.error(logTag, "content data can not be null or bigger than  349525");
            return;
        }
        repeatForever = offline;
        repeatCount = repeat;

        speakStartTime = SystemClock.elapsedRealtime();
        // A negative offset is logged and then treated as 0, so the whole content is spoken.
        if (startOffset >= 0) {
            content = content.substring(startOffset);
        } else {
            Log.error(logTag, "外部传入的startOffset值异常:" + startOffset);
            new RuntimeException("外部传入的startOffset值异常:" + startOffset).printStackTrace();
            startOffset = 0;
        }
        resetPlayback();
        ThreadCounter.logCount();

        if (bookId == null) {
            bookId = "";
        }

        // An empty text finishes at once with code 1. This happens only when a listener is set;
        // without one, setup goes on.
        if (speakListener != null && TextUtils.isEmpty(content)) {

            MainLooperHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Log.debug(logTag, "start onComplete ");
                    speakListener.onComplete(1);
                }
            });
            return;
        }
        playState = IPlay.PlayState.PLAY;
        progressNotifier = new ProgressNotifier(speakListener, player);
        progressNotifier.start();
        voiceRequest.start();
        voiceRequest.setSpeed(repeatForever ? Integer.MAX_VALUE : repeatCount);
        splitShortText(content, startOffset, bookId, chapterId, initParams, context);
        startPlayThread();
        startConvertThread();
        Log.debug(logTag, "---------------speak");
        ThreadCounter.logCount();
    }

    /**
     * The new callback is registered before the old thread is interrupted, so completions already
     * in flight from the old player are ignored. Each pass of the outer loop takes playLock, waits
     * until the sentence at playIndex is ready, plays it, and waits for its end. It repeats until
     * endIndex is passed or the thread is interrupted.
     */
    private void startPlayThread() {
        registerPlayCallback();
        if (playThread != null) {
            playThread.interrupt();
        }

        playThread = new Thread(new Runnable() {
            // Kept per thread, so each new play thread, including one started by resynthesize,
            // reports the start once.
            private boolean speakStartNotified = false;

            @Override
            public void run() {
                ThreadCounter.startRun();
                TLog.log("startPlayState thread:" + hashCode());
                do {
                    try {
                        playLock.lockInterruptibly();
                        Sentence current = currentSentence;
                        boolean waitRequest = false;
                        while (true) {
                            // the current sentence is still playing, or the next one is not synthesized yet
                            boolean needWait = true;
                            // When the current sentence already has playIndex's sequence, it is
                            // still playing, so needWait stays true and the thread keeps waiting.
                            if (current == null || current.getSequence() != playIndex.get()) {
                                waitRequest = prepareSentence(playIndex.get());
                                needWait = waitRequest || playState == IPlay.PlayState.PAUSE_BUFFERING;
                            }
                            if (needWait && !Thread.currentThread().isInterrupted()) {
                                Log.debug(logTag, ": start mWaitingPlayCondition.await(); w1");
                                if (waitRequest) {
                                    waitingForBuffer = true;
                                    MainLooperHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (speakListener != null
                                                && playState
                                                != IPlay.PlayState.PAUSE_BUFFERING) {
                                                speakListener.onBuffering();
                                            }
                                        }
                                    });

                                    if (playState != IPlay.PlayState.PAUSE_BUFFERING) {
                                        playState = IPlay.PlayState.BUFFERING;
                                    }
                                }
                                // The wait is limited to five seconds, so readiness is checked
                                // again even if no signal arrives.
                                boolean signalValue = playCondition.await(5, TimeUnit.SECONDS);
                                Log.debug(logTag,
                                    ": end  mWaitingPlayCondition.await(); w1 " + signalValue);
                                continue;
                            }

                            final Sentence sentence = readySentences.remove(playIndex.get());  //获得音频
                            if (sentence != null) {
                                Log.debug(logTag, " start play sentence " + sentence);
                                currentSentence = sentence;
                                if (!handleOfflineError(sentence)) {
                                    if (waitingForBuffer) {
                                        waitingForBuffer = false;
                                    }
                                    //send play msg
                                    //开始播放，等待callback返回
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    // The sentence is already taken, so a pause here blocks until
                                    // resume or notifyRequestSuccess signals, and only then is the
                                    // sentence posted.
                                    if (playState == IPlay.PlayState.PAUSE_BUFFERING
                                        || playState == IPlay.PlayState.PAUSE) {
                                        Log.debug(logTag,
                                            "before mWaitingPlayCondition.await() w3 " + String
                                                .valueOf(playState));
                                        playCondition.await();
                                        Log.debug(logTag,
                                            "after mWaitingPlayCondition.await() w3 " + String
                                                .valueOf(playState));
                                    }
                                    // Marks the thread interrupted and leaves without posting the
                                    // sentence, so the loop ends.
                                    if (playState == IPlay.PlayState.STOP) {
                                        Thread.currentThread().interrupt();
                                        break;
                                    }
                                    if (!speakStartNotified) {
                                        speakStartNotified = true;
                                        notifySpeakStart();
                                    }

                                    Log.debug(logTag,
                                        "start post play sentence " + String.valueOf(playState));
                                    playState = IPlay.PlayState.PLAY;
                                    postPlaySentence(sentence);
                                    if (progressNotifier != null) {
                                        progressNotifier.setCurrentSentence(sentence);
                                    }
                                    Log.debug(logTag, ": start mWaitingPlayEndCondition.await(); w2 ");
                                    // await releases playLock while the sentence plays; the
                                    // completion callback signals through notifyPlayEnd.
                                    playEndCondition.await();
                                    Log.debug(logTag, ": end mWaitingPlayEndCondition.await(); w2 ");

                                } else {
                                    // The sentence was requeued or a stop was posted; this pass
                                    // ends, and the outer loop checks again.
                                    Log.debug(logTag, ": empty sentence recheck sentence start ");
                                }
                            }
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        Log.debug(logTag, "play InterruptedException");
                        break;
                    } finally {
                        try {
                            playLock.unlock();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } while ((endIndex == -1 || playIndex.get() <= endIndex) && !Thread.currentThread()
                    .isInterrupted());

                TLog.log("endPlayState thread:" + hashCode());
                ThreadCounter.endRun();
            }
        });
        playThread.start();
    }

    /**
     * Any earlier conversion thread is interrupted so only one thread takes from the queue.
     */
    private void startConvertThread() {
        if (convertThread != null) {
            convertThread.interrupt();
        }

        convertThread = new SentenceConvertThread();
        convertThread.start();
    }


    /**
     * Must run before any speak call. It sets the PREPARE state and the initialized flag that
     * startSpeak, resynthesize and resume check.
     */
    void initService(Context context, InitParams params) {
        player.init(context);
        initParams = params;
        this.context = context;
        voiceRequest.init(context, params, this);
        playState = IPlay.PlayState.PREPARE;
        initialized = true;
        TLog.log("ai tts initService " + context + " " + params);
    }

    /**
     * The value is stored in the speed field and applied as the player's speed. The listener then
     * gets the new player latency.
     */
    @Override
    public void setVolume(float speed) {
        this.speed = speed;
        player.setSpeed(speed);
        int latency = player.getVoiceLatency();
        if (speakListener != null) {
            speakListener.onProgressUpdate(latency);
        }
    }


    /**
     * A different voice updates the request's scene. When paused, the resynthesis is deferred to
     * resume. When playing or buffering, the text is resynthesized at once, unless the previous
     * scene was 0. Speed and volume are then applied again to the player.
     */
    @Override
    public void setSessionId(int voice) {
        Log.debug(logTag, " setVoice = " + voice);
        int preSceneVoice = voiceRequest.getScene();
        if (preSceneVoice != voice) {
            voiceRequest.setScene(voice);  //设置音色
            voiceRequest.setSpeed(repeatForever ? Integer.MAX_VALUE : repeatCount);
            if (playState == IPlay.PlayState.PAUSE || playState == IPlay.PlayState.PAUSE_BUFFERING) {
                voiceChangePending = true;
            } else if (playState == IPlay.PlayState.PLAY || playState == IPlay.PlayState.BUFFERING) {
                voiceChangePending = false;
                if (preSceneVoice != 0) {
                    resynthesize();
                }
            }
        }
        if (player != null) {
            player.setVoiceId(voice);
        }
        if (speed != -1) {
            setVolume(speed);
        }

        // volume starts at 1, so this runs unless -1 was set.
        if (volume != -1) {
            setSpeed(volume);
        }
    }

    @Override
    public void speak(String content, int startOffset, @Nullable String bookId, String chapterId) {
        startSpeak(content, startOffset, bookId, chapterId, false, 0);
    }

    /**
     * The value is stored in the volume field and applied as the player's volume.
     */
    @Override
    public void setSpeed(float volume) {
        this.volume = volume;
        player.setVolume(volume);
    }

    @Override
    public void init(Context context, InitParams params) {
        initService(context, params);
    }

    @Override
    public void speakFromOffset(String content, int startOffset, @Nullable String bookId, String chapterId, int repeat) {
        startSpeak(content, startOffset, bookId, chapterId, false, repeat);
    }

    /**
     * The failed sentence goes back to synthesis, and any stale ready copy is dropped.
     */
    @Override
    public void onSentenceError(Sentence body) {
        pendingSentences.offer(body);
        readySentences.remove(body.getSequence());
        TLog.log("short sentence onRequestFail " + body.getContent());
    }

    @Override
    public void speakOffline(String bookId, String content, int startOffset) {
        // Repeats forever and uses a fixed chapter id.
        startSpeak(content, startOffset, bookId, "-1010011010", true, 0);
    }

    /**
     * Sentences already marked ready, which includes preloaded ones, are only logged. Others are
     * stored only if they carry a tag or one of the two error states, so that handleOfflineError
     * can act on those errors.
     */
    @Override
    public void onSentenceReady(Sentence sentence) {
        if (sentence != null && !sentence.isReady()) {
            if (!TextUtils.isEmpty(sentence.getTag())
                || sentence.getState() == -10000
                || sentence.getState() == -8782104) {
                TLog.log("onGetTssData:合成完成:" + sentence.getSequence()
                    + " sentenceType" + sentence.getVoiceType() + " " + voiceRequest.getScene()
                    + " readySize:" + readySentences.size() + " playIndex" + playIndex + " ");
                readySentences.put(sentence.getSequence(), sentence);
                notifyRequestSuccess();
            }
        } else {
            TLog.log("onRequest success startIndex" + (sentence != null ? sentence.getStartIndex() : 0));
        }
    }

    @Override
    public void setSpeakListener(TtsService.OnSpeakListener speakListener) {
        this.speakListener = speakListener;
    }

    /**
     * Ignored after release. The play thread sees PAUSE before it posts the next sentence.
     */
    @Override
    public void pause() {
        if (playState == IPlay.PlayState.RELEASE) {
            return;
        }
        playState = IPlay.PlayState.PAUSE;
        player.pause();
        Log.debug(logTag, "---------------pause " + playState);
    }

    /**
     * Errors from stop are swallowed, so release always goes on. The RELEASE state makes later
     * pause and resume calls return at once.
     */
    @Override
    public synchronized void release() {
        try {
            stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        playState = IPlay.PlayState.RELEASE;
        player.release();
        voiceRequest.release();
        ExecutorHandler.getInstance().shutdownPools();
        MainLooperHandler.getInstance().removeAll();
    }

    /**
     * Checks run in order: a pending voice change resynthesizes; a paused player resumes;
     * otherwise a waiting play thread is signalled. In every case the state ends as PLAY.
     */
    @Override
    public void resume() {
        if (!initialized) {
            Log.debug(logTag, " tts not initialized ");
            return;
        }
        if (playState == IPlay.PlayState.RELEASE) {
            return;
        }
        if (voiceChangePending) {
            voiceChangePending = false;
            resynthesize();
        } else if (player.getState() == IPlay.PlayState.PAUSE.ordinal()) {
            player.resume();
        } else if (playState == IPlay.PlayState.PAUSE_BUFFERING || playState == IPlay.PlayState.BUFFERING
            || playState == IPlay.PlayState.PAUSE) {
            playState = IPlay.PlayState.PLAY;
            notifyRequestSuccess();
        }
        playState = IPlay.PlayState.PLAY;
        Log.debug(logTag, "---------------resume");

    }


    @Override
    public synchronized void stop() {
        // STOP is set first, so a play thread that wakes up interrupts itself and does not post
        // its sentence.
        playState = IPlay.PlayState.STOP;
        resetPlayback();
        voiceRequest.stop();
        player.stop();
        if (progressNotifier != null) {
            progressNotifier.interrupt();
            progressNotifier = null;
        }
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }
        if (convertThread != null) {
            convertThread.interrupt();
            convertThread = null;
        }

        ExecutorHandler.getInstance().cancelAll();
        // Setting -1 makes callbacks from the current registration ignored. The next registration
        // gets id 0.
        listenerIdCounter.set(-1);
        Log.debug(logTag, "---------------stop");
    }

    /**
     * Sends one sentence at a time to the voice request. It blocks on the queue, then waits in
     * one-second steps until the request is idle. An interrupt during take or wait sets the flag
     * again, which ends the loop.
     */
    private class SentenceConvertThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Sentence sentence = pendingSentences.take();
                    synchronized (this) {
                        while (!voiceRequest.isIdle()) {
                            Log.info(logTag, "当前合成器繁忙中....");
                            Thread.currentThread().wait(1000L);
                        }
                    }

                    // A stale ready copy is removed before the request. If the request is busy
                    // again, the sentence is put back; if the thread was interrupted, it is
                    // dropped.
                    if (!Thread.currentThread().isInterrupted() && voiceRequest.isIdle()) {
                        readySentences.remove(sentence.getSequence());
                        voiceRequest.requestMp3Data(sentence);
                    } else if (!Thread.currentThread().isInterrupted()) {
                        pendingSentences.offer(sentence);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }


}
