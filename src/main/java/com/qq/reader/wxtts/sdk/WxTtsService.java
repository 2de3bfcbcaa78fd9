/*
 * Wraps a replaceable inner TtsService and forwards speak, pause, resume, stop and release to it,
 * mostly on the main looper thread; the inner engine is long-audio or short-audio depending on the
 * voice type. setSessionId creates and initialises the engine, so init must be called first, and
 * calls made before the first setSessionId find no engine and do nothing. The last speak request
 * and its latest progress offset are kept, so swapping engines mid-play restarts the text at that
 * offset, or defers the restart to resume when not playing. Speed, volume and the listener are
 * stored here and replayed onto each new engine, with InnerListenerDelegate standing between the
 * engines and the caller's listener.
 */
package com.qq.reader.wxtts.sdk;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.com.yuewen.TtsLogReport;
import com.qq.reader.wxtts.CrashFacade;
import com.qq.reader.wxtts.handler.MainLooperHandler;
import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.log.RdmEvent;
import com.qq.reader.wxtts.parse.SentenceLongAudioParser;
import com.qq.reader.wxtts.parse.SentenceParseWithTencentCloud;
import com.qq.reader.wxtts.parse.SentenceProducer;
import com.qq.reader.wxtts.play.IPlay;
import com.qq.reader.wxtts.request.IVoiceRequest;
import com.qq.reader.wxtts.request.LongAudioSentenceRequest;
import com.qq.reader.wxtts.request.ShortAudioSentenceRequest;
import com.qq.reader.wxtts.util.AppInfo;
import com.qq.reader.wxtts.util.ServerUrl;
import com.qq.reader.wxtts.util.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class WxTtsService implements TtsService {
    private static final String TAG = Utils.getLogTag(WxTtsService.class.getSimpleName());
    private final boolean directMode;
    /**
     * Set as the listener of each engine that initTtsService sets up, so setSpeakListener can swap
     * the caller's listener without touching the engines.
     */
    private final InnerListenerDelegate listenerDelegate = new InnerListenerDelegate();
    /**
     * Starts at -1, which getVoiceKind treats as kind 1, the same kind as the negative default
     * voices.
     */
    private int voiceType = -1;
    private Context appContext;
    /**
     * Stays null until the first setSessionId; it is replaced when the voice kind changes or
     * whenever a speak request is still held in playInfo.
     */
    @Nullable
    private TtsService ttsService;
    private InitParams initParams;

    /**
     * Voice to restore on the next speakFromOffset; -1 means none. Only speakOffline sets it.
     */
    private int pendingVoiceType = -1;

    /**
     * Holds the clamped value from setVolume; initTtsService passes it to each new engine's
     * setVolume.
     */
    private float speed = 1.0f;
    /**
     * Holds the raw value from setSpeed; initTtsService passes it to each new engine's setSpeed.
     */
    private float volume = 1.0f;
    private IPlay player;
    private IPlay.PlayState playState = IPlay.PlayState.IDLE;
    /**
     * Last speak request, read when an engine swap has to restart playback; onComplete clears it.
     */
    private PlayInfo playInfo;
    /**
     * Set when the engine is swapped while not playing, so the next resume re-speaks playInfo.
     */
    private boolean needsResume = false;

    /**
     * The same player is handed to every engine that createTtsService builds.
     */
    WxTtsService(IPlay player) {
        this.directMode = false;

        this.player = player;
    }

    @Override
    public void setVolume(float volume) {
        // Clamps to [0.25, 3] and rounds to two decimals, e.g. 0.1 gives 0.25, 1.234 gives 1.23
        // and 3.5 gives 3.
        try {
            this.speed = volume;
            if (volume < 0.25) {
                this.speed = .25f;
            } else if (volume > 3) {
                this.speed = 3f;
            }
            // Locale.US fixes the decimal separator as a dot; a comma from some locales would make
            // parseFloat throw.
            DecimalFormat dcmFmt = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            this.speed = Float.parseFloat(dcmFmt.format((double) this.speed));
            Log.debug(TAG, "set speed success , use " + this.speed + " to play");
        } catch (Exception e) {
            e.printStackTrace();
            Log.debug(TAG, "set speed fail , use 1x to play");
            // Any failure while formatting falls back to normal 1x.
            this.speed = 1.f;
        }
        if (ttsService != null) {
            ttsService.setVolume(speed);
        }
    }

    @Override
    public void setSessionId(int voiceType) {
        Log.debug(TAG, "set setVoice=" + voiceType);
        pendingVoiceType = -1;

        if (directMode) {
            this.voiceType = voiceType;
            if (ttsService != null) {
                ttsService.setSessionId(voiceType);
            }
            return;
        }

        // The old type is kept only to compare voice kinds below.
        int oldVoiceType = this.voiceType;
        this.voiceType = voiceType;

        boolean serviceChanged;
        // The engine is reused only when nothing is held in playInfo, the kind is unchanged (e.g.
        // -100 to -200, both kind 1) and an engine exists. Moving from -100 to 10001 changes the
        // kind and rebuilds it.
        if (playInfo == null && YWVoiceType.getVoiceKind(oldVoiceType) == YWVoiceType.getVoiceKind(voiceType)
                && ttsService != null) {
            serviceChanged = false;
        } else {
            if (ttsService != null) {
                // The outgoing engine is released before the field is overwritten, because nothing
                // refers to it afterwards.
                ttsService.release();
            }
            createTtsService(voiceType);
            initOnMainThread();
            serviceChanged = true;
        }
        // Captured so that the posted task targets this engine even if ttsService is replaced
        // before it runs.
        final TtsService service = ttsService;
        final int newVoiceType = voiceType;
        if (service != null) {
            MainLooperHandler.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    service.setSessionId(newVoiceType);
                }
            });
        }
        if (serviceChanged) {
            if (playState == IPlay.PlayState.PLAY) {
                if (playInfo != null) {
                    // needsResume is cleared because playback restarts right away.
                    needsResume = false;
                    if (service != null) {
                        final PlayInfo info = playInfo;
                        MainLooperHandler.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Restarts from the last offset that progress recorded; min with
                                // the text length keeps it inside the text, e.g. e=120 and f=100
                                // gives 100.
                                service.speak(info.a, Math.min(info.e, info.f), info.b, info.c);
                            }
                        });
                    }
                }
            } else {
                // When paused, stopped or released, restarting is left to resume().
                needsResume = true;
            }
        }
        reportVoiceType(voiceType);
    }

    @Override
    public void speak(String text, int startIndex, String bid, String cid) {
        // A plain speak is the offset form with a readPosWordOffset of 0.
        speakFromOffset(text, startIndex, bid, cid, 0);
    }

    /**
     * Picks the event from the type, e.g. 10001 gives the multi-play event, 5 the online event,
     * and -100 or 0 the offline event.
     */
    private void reportVoiceType(int voiceType) {
        String event;
        if (YWVoiceType.getVoiceKind(voiceType) == 2) {
            event = RdmEvent.multiPlayUserEvent;
        } else if (voiceType > 0) {
            event = RdmEvent.playUserOnlineEvent;
        } else {
            event = RdmEvent.playUserOfflineEvent;
        }
        if (TtsLogReport.getInstance().isEnabled()) {
            TtsLogReport.getInstance().reportEvent(event, voiceType + "", 0,
                    TtsLogReport.extraBuilder().voiceType(voiceType).build(), true);
        }
    }

    @Override
    public void setSpeed(float volume) {
        this.volume = volume;
        Log.debug(TAG, "set setVolume" + volume);
        if (null != ttsService) {
            ttsService.setSpeed(volume);
        }
    }

    @Override
    public void init(Context context, InitParams initParams) {
        // Stores the application context and params that initTtsService later dereferences, so
        // init must come before setSessionId. No engine is created here.
        appContext = context.getApplicationContext();
        this.initParams = initParams;
        if (initParams.isLogReportEnabled()) {
            CrashFacade.initCrashTracker(context);
        }
        ServerUrl.setEnvironment(AppInfo.isAppId(initParams.getPhoneModel()), initParams.isLogEnabled());
    }

    @Override
    public void speakFromOffset(final String text, int offset, @Nullable String bid, String cid, final int readPosWordOffset) {
        // A negative offset is logged with a stack trace and clamped to 0. An offset past the end
        // is clamped to the text length, e.g. 10 on "abc" gives 3.
        if (offset < 0) {
            new RuntimeException("调用speak时传入的startOffset小于0 值为:" + offset).printStackTrace();
            Log.debug("ywtts", "外部传入speak startOffset值小于0,startOffset= " + offset);
            offset = 0;
        }

        if (text != null && offset > text.length()) {
            offset = text.length();
        }

        // Restores the voice that speakOffline swapped out; this happens before playInfo is
        // replaced.
        if (pendingVoiceType != -1) {
            setSessionId(pendingVoiceType);
            pendingVoiceType = -1;
        }

        // The state and the request are recorded before dispatching, so an engine swap or resume
        // can replay this text.
        playState = IPlay.PlayState.PLAY;
        playInfo = createPlayInfo(text, offset, bid, cid, readPosWordOffset);
        needsResume = false;
        Log.debug(TAG, "callback: speak======================" + offset + " bid=" + bid + " chapterId=" + cid + " offlineCount=" + readPosWordOffset);

        final String bookId = bid;
        final String chapterId = cid;
        final int startIndex = offset;

        // Runs inline on the main thread, otherwise posts. The posted task reads ttsService when
        // it runs, so it targets whatever engine is current at that time.
        if (MainLooperHandler.getInstance().getMainThread() == Thread.currentThread()) {
            if (ttsService != null) {
                ttsService.speakFromOffset(text, startIndex, bookId, chapterId, readPosWordOffset);
            }
        } else {
            MainLooperHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    TtsService service = ttsService;
                    if (service != null) {
                        service.speakFromOffset(text, startIndex, bookId, chapterId, readPosWordOffset);
                    }
                }
            });
        }
    }

    private PlayInfo createPlayInfo(String text, int offset, @Nullable String bid, String cid, int readPosWordOffset) {
        PlayInfo playInfo = new PlayInfo();
        playInfo.b = bid;
        playInfo.a = text;
        playInfo.c = cid;
        playInfo.d = readPosWordOffset;
        playInfo.e = offset;
        if (text != null) {
            // f stays 0 when the text is null.
            playInfo.f = text.length();
        }
        return playInfo;
    }

    @Override
    public void speakOffline(final String chapterId, final String chapterContent, final int offset) {
        Log.debug(TAG, "callback: speakOfflineMode======================" + String.valueOf(chapterContent).length() + "startOffset=" + offset);

        // A kind-2 voice (type 10000 or above) is replaced by -100 for offline speech and
        // remembered for the next online speak; otherwise the current voice is set again.
        if (YWVoiceType.getVoiceKind(voiceType) == 2) {
            int originalVoiceType = voiceType;
            setSessionId(-100);
            // Must follow setSessionId, which resets pendingVoiceType to -1.
            pendingVoiceType = originalVoiceType;
        } else {
            setSessionId(voiceType);
            pendingVoiceType = -1;
        }
        if (MainLooperHandler.getInstance().getMainThread() == Thread.currentThread()) {
            if (ttsService != null) {
                ttsService.speakOffline(chapterId, chapterContent, offset);
            }
        } else {
            MainLooperHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    TtsService service = ttsService;
                    if (service != null) {
                        service.speakOffline(chapterId, chapterContent, offset);
                    }
                }
            });
        }
    }

    @Override
    public void setSpeakListener(OnSpeakListener speakListener) {
        listenerDelegate.listener = speakListener;
    }

    @Override
    public void pause() {
        Log.debug(TAG, "pause type=" + voiceType);
        if (null != ttsService) {
            ttsService.pause();
        }
        // Set after forwarding; a voice change while paused leaves the restart to resume().
        playState = IPlay.PlayState.PAUSE;
    }

    @Override
    public synchronized void release() {
        playState = IPlay.PlayState.RELEASE;
        Log.debug(TAG, "callback: release======================");
        if (MainLooperHandler.getInstance().getMainThread() == Thread.currentThread()) {
            if (ttsService != null) {
                ttsService.release();
            }
        } else {
            MainLooperHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    TtsService service = ttsService;
                    if (service != null) {
                        service.release();
                    }
                }
            });
        }
    }

    @Override
    public void resume() {
        Log.debug(TAG, "resume type=" + voiceType);
        if (null != ttsService) {
            // The state is set back to PLAY. A deferred restart from a voice change re-speaks
            // playInfo from its stored offset.
            ttsService.resume();
        }
        playState = IPlay.PlayState.PLAY;
        if (needsResume) {
            needsResume = false;
            if (playInfo != null && ttsService != null) {
                ttsService.speak(playInfo.a, playInfo.e, playInfo.b, playInfo.c);
            }
        }
    }

    @Override
    public void stop() {
        // Marks the state first, so a voice change after stopping sets needsResume instead of
        // restarting.
        playState = IPlay.PlayState.STOP;
        Log.debug(TAG, "callback: stop======================");
        if (MainLooperHandler.getInstance().getMainThread() == Thread.currentThread()) {
            if (ttsService != null) {
                ttsService.stop();
            }
        } else {
            MainLooperHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    TtsService service = ttsService;
                    if (service != null) {
                        service.stop();
                    }
                }
            });
        }
    }

    /**
     * createPlayInfo fills a with the text, b and c with bid and cid, d with readPosWordOffset, e
     * with the start offset and f with the text length. Progress callbacks move e forward.
     */
    private static class PlayInfo {
        String a;
        String b;
        String c;
        int d;
        int e;
        int f;
    }

    private class InnerListenerDelegate implements OnSpeakListener {

        private OnSpeakListener listener;

        /**
         * Clamps the reported offset to the text length and stores it in e, so an engine swap
         * resumes from the latest position. For example, f=100 and curOffset=120 logs an error and
         * reports 100.
         */
        @Override
        public void onSentenceProgress(int startOffset, int curOffset, int endOffset) {
            PlayInfo info = playInfo;
            if (info != null) {
                int maxIndex = info.f;
                if (curOffset > maxIndex) {
                    Log.error(TAG, "play index is error bid=" + info.b +
                            " cid=" + info.c +
                            " voice type=" + voiceType +
                            " startIndex=" + startOffset +
                            " curIndex=" + maxIndex +
                            " endIndex=" + endOffset);
                    curOffset = maxIndex;
                }

                info.e = curOffset;
            }
            if (listener != null) {
                listener.onSentenceProgress(startOffset, curOffset, endOffset);
            }
        }

        @Override
        public void onBuffering() {
            if (listener != null) {
                listener.onBuffering();
            }
        }

        @Override
        public void onSentenceStart(int startOffset, int endOffset) {
            if (listener != null) {
                listener.onSentenceStart(startOffset, endOffset);
            }
        }

        @Override
        public void onPlayStateChanged(int state) {
            if (listener != null) {
                listener.onPlayStateChanged(state);
            }
        }

        @Override
        public void onProgressUpdate(int progress) {
            if (listener != null) {
                listener.onProgressUpdate(progress);
            }
        }

        @Override
        public boolean onSpeakEvent(final int event) {
            MainLooperHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        boolean handled = listener.onSpeakEvent(event);
                        if (event == 1002) {
                            if (handled) {
                                onPlayStateChanged(-100);
                                changeToAi(-100);
                            } else {
                                stop();
                            }
                        }
                    }
                }
            });

            return false;
        }

        @Override
        public void onPlayStart() {
            if (listener != null) {
                listener.onPlayStart();
            }
        }

        @Override
        public void onComplete(int reason) {
            if (playInfo != null) {
                playInfo = null;
            }
            if (listener != null) {
                listener.onComplete(reason);
            }
        }
    }

    private void initTtsService(Context context, InitParams initParams) {
        // Times the setup so the cost report can record the elapsed milliseconds together with
        // whether an engine existed.
        long t = SystemClock.elapsedRealtime();
        Log.debug(TAG, "call: init======================");
        if (initParams.getLogger() != null) {
            Log.setLogger(initParams.getLogger());
            Log.debug(TAG, "init Xlog ok!");
        }

        if (null != ttsService) {
            ttsService.init(context, initParams);
            // A fresh engine starts without the earlier settings, so the stored values and the
            // delegate listener are applied here.
            ttsService.setVolume(speed);
            ttsService.setSpeed(volume);
            ttsService.setSpeakListener(listenerDelegate);
            if (TtsLogReport.getInstance().isEnabled()) {
                TtsLogReport.getInstance().reportCostEvent(RdmEvent.initCostEvent, "", SystemClock.elapsedRealtime() - t, null, true, 10);
            }
        } else if (TtsLogReport.getInstance().isEnabled()) {
            TtsLogReport.getInstance().reportCostEvent(RdmEvent.initCostEvent, "", SystemClock.elapsedRealtime() - t, null, false, 10);
        }
    }

    /**
     * Only switches while a speak request is held; after completion the call is ignored.
     */
    private void changeToAi(int type) {
        Log.debug(TAG, "changeToAi voiceType=" + type);
        if (playInfo != null) {
            setSessionId(type);
        }
    }

    /**
     * Reads appContext and initParams from init, inline on the main thread or posted to it.
     */
    private void initOnMainThread() {
        if (MainLooperHandler.getInstance().getMainThread() == Thread.currentThread()) {
            initTtsService(appContext, initParams);
        } else {
            MainLooperHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    initTtsService(appContext, initParams);
                }
            });
        }
    }

    private void createTtsService(int voiceType) {
        Log.debug(TAG, "createTtsService type=" + voiceType);

        // The 10000 threshold matches getVoiceKind returning 2, so kind 2 gets the long-audio
        // engine and everything else the short-audio one.
        if (voiceType >= 10000) {
            ttsService = createLongAudioService(new SentenceLongAudioParser(), new LongAudioSentenceRequest(), player);
        } else {
            ttsService = createAiTtsService(new SentenceParseWithTencentCloud(), new ShortAudioSentenceRequest(), player);
        }
    }

    private TtsService createLongAudioService(SentenceProducer sentenceProducer, IVoiceRequest voiceServerApi, IPlay audioPlay) {
        Log.debug(TAG, "createLongAudioService");
        return new LongAudioControlCenter(sentenceProducer, voiceServerApi, audioPlay);
    }

    private TtsService createAiTtsService(SentenceProducer sentenceProducer, IVoiceRequest shortAudioSentence, IPlay audioPlay) {
        Log.debug(TAG, "createAiTtsService");
        return new ControllerCenter(sentenceProducer, shortAudioSentence, audioPlay);
    }
}
