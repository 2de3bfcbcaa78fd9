/*
 * Turns one sentence at a time into WAV audio with an offline TTSSynthesizerEngine and reports
 * success or failure to an OnRequestListener. A request stores the sentence as currentSentence and
 * calls startSynthesize, which first rebuilds the engine when the voice type changes or no engine
 * exists. Engine init is asynchronous, so synthesis resumes from onEngineStatus once init succeeds
 * or fails. During synthesis the engine streams PCM chunks into the RequestSentence's buffer, and
 * the finish status converts them to WAV and hands them to onSynthesizeResult. The static
 * requestSeq counter is bumped on each engine init and stamped on each sentence so callbacks from
 * an older engine generation are dropped. A 20 second timeout on the main looper reports code 100
 * if nothing arrives; init must precede request, and release stops all delivery.
 */
package com.qq.reader.wxtts.libinterface.tencentcloudtts.offline;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.com.yuewen.TLog;
import com.com.yuewen.TtsLogReport;
import com.qq.reader.wxtts.handler.MainLooperHandler;
import com.qq.reader.wxtts.libinterface.tencentcloudtts.OnRequestListener;
import com.qq.reader.wxtts.libinterface.tencentcloudtts.TtsVoiceRequest;
import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.log.RdmEvent;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.sdk.InitParams;
import com.sogou.speech.tts.core.SynthesizerCallback;
import com.sogou.speech.tts.core.TTSSynthesizerEngine;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class YwTtsOfflineRequest implements TtsVoiceRequest {
    /**
     * Generation counter shared by all instances: incremented each time an engine is initialised,
     * stamped on a sentence when it is sent, and compared in callbacks so that init statuses and
     * audio chunks tagged with an older value are ignored.
     */
    private static final AtomicInteger requestSeq = new AtomicInteger();

    @Nullable
    private TTSSynthesizerEngine engine;
    private Context context;
    private InitParams initParams;
    private OnRequestListener listener;
    private volatile boolean released = false;
    /**
     * The one sentence awaiting a result; a newer request replaces it, so results for the older
     * one are then dropped by onSynthesizeResult.
     */
    private RequestSentence currentSentence;
    /**
     * Posted with a 20000 ms delay when synthesis is sent and removed on every result path; if it
     * fires it reports error 100 for whatever sentence is current at that moment.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            TLog.log("搜狗 tts no response");
            onSynthesizeResult(100, null, currentSentence);
        }
    };

    private SougouVoice voice;
    /**
     * Voice type the engine was last built for; reInitIfNeeded rebuilds the engine when a sentence
     * asks for a different one.
     */
    private int currentVoiceType = -100;
    /**
     * engineReady and engineFailed are set by the init status callback and both cleared by
     * destroyEngine; while both are false an init is still pending and startSynthesize does
     * nothing.
     */
    private boolean engineReady = false;
    private boolean engineFailed = false;
    /**
     * Set when the asset check fails or the engine builder throws; while it stays set, each
     * request retries a full engine init.
     */
    private boolean assetsMissing = false;

    @Override
    public void start() {
        // Drops any sentence left from a previous run so late callbacks for it no longer match
        // currentSentence.
        currentSentence = null;
    }

    @Override
    public void init(Context context, InitParams initParams) {
        this.initParams = initParams;
        this.context = context;
        released = false;
    }

    @Override
    public void request(Sentence sentence) {
        if (sentence == null) {
            return;
        }
        TLog.log(" requestVoice offline" + sentence);
        RequestSentence requestSentence = currentSentence = new RequestSentence(sentence);
        // While assets are missing, the request first retries init under a new generation; the
        // second check fails the sentence with -10000 at once rather than waiting for a callback.
        if (assetsMissing) {
            initEngine(requestSeq.incrementAndGet());
            if (assetsMissing) {
                notifyResult(requestSentence, -10000);
                return;
            }
        }
        if (currentSentence != null) {
            startSynthesize();
        }
    }

    @Override
    public void setRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        TLog.log(" release offline request");
        MainLooperHandler.getInstance().removeCallbacks(timeoutRunnable);
        released = true;
        listener = null;
        currentSentence = null;
        engineReady = false;
        if (engine != null) {
            // The current generation equals the id the most recent init was started with, since
            // each init takes a fresh incrementAndGet value.
            engine.destroy(requestSeq.get());
            engine = null;
        }
    }

    /**
     * Single delivery point for a sentence's outcome: errorCode 0 with WAV bytes is a success, any
     * other code, such as 100 from the timeout, is a failure. currentSentence is cleared before
     * the listener runs, so a new request made from inside the listener callback is not wiped out
     * afterwards.
     */
    public void onSynthesizeResult(
            int errorCode,
            byte[] audioData, RequestSentence requestSentence) {
        // A late result for an earlier sentence leaves the current sentence's timeout pending.
        if (!released && currentSentence != null && requestSentence != currentSentence) {
            return;
        }
        // Any result that gets past the stale-sentence check cancels the timeout, even after
        // release.
        MainLooperHandler.getInstance().removeCallbacks(timeoutRunnable);
        if (released) {
            return;
        }

        if (currentSentence == null) {
            return;
        }
        Sentence sentence = currentSentence.sentence;
        if (sentence == null) {
            return;
        }

        if (listener == null) {
            return;
        }

        if (requestSentence == null || requestSentence != currentSentence) {
            return;
        }

        if (errorCode != 0 && !released) {
            long costTime = SystemClock.elapsedRealtime() - requestSentence.startTime;
            if (TtsLogReport.getInstance().isEnabled()) {
                TtsLogReport.getInstance().reportEvent(RdmEvent.offlineSynEvent, String.valueOf(errorCode), costTime, TtsLogReport.newParams().setVoiceType(currentVoiceType).build(), false, 10);
                TtsLogReport.getInstance().reportError(RdmEvent.offlineSynEvent, errorCode + " ");
            }
            currentSentence = null;
            listener.onRequestFailure(sentence, errorCode);
            return;
        }
        if (!released) {
            long costTime = SystemClock.elapsedRealtime() - requestSentence.startTime;
            if (TtsLogReport.getInstance().isEnabled()) {
                TtsLogReport.getInstance().reportEvent(RdmEvent.offlineSynEvent, String.valueOf(errorCode), costTime, TtsLogReport.newParams().setVoiceType(currentVoiceType).build(), true, 10);
            }
            currentSentence = null;
            listener.onRequestSuccess(sentence, audioData);
        }
    }

    /**
     * Maps engine status codes to actions: 1 and 2 end an init, 3 to 5 cover one sentence's
     * synthesis. For init statuses the target is the Integer generation given to engine.init, and
     * synthesis resumes only if it still equals requestSeq, so a superseded init cannot start
     * work; for synthesis statuses the target is the RequestSentence given to synthesize.
     */
    private void onEngineStatus(int status, Object target) {
        switch (status) {
            case 1: // init succeeded
                engineReady = true;
                engineFailed = false;
                TLog.log("INIT_SUCC " + target);
                if (target instanceof Integer) {
                    Integer requestId = (Integer) target;
                    if (requestId == requestSeq.get() && currentSentence != null) {
                        startSynthesize();
                    }
                }
                break;
            // On init failure startSynthesize still runs and now reaches its engineFailed branch,
            // which fails the waiting sentence with 101.
            case 2: // init failed
                TLog.log(" INIT_FAIL: target=" + target);
                engineReady = false;
                engineFailed = true;
                if (target instanceof Integer) {
                    Integer requestId = (Integer) target;
                    if (requestId == requestSeq.get() && currentSentence != null) {
                        startSynthesize();
                    }
                }
                break;
            case 3: // synthesis started
                TLog.log(" SYNTHESIZE_START :  target=" + target);
                if (target instanceof RequestSentence) {
                    RequestSentence requestSentence = (RequestSentence) target;
                    // Each synthesis gets a fresh buffer; onSynthesize drops chunks while the
                    // buffer is still null.
                    requestSentence.newAudioBuffer();
                }
                break;
            case 4: // synthesis finished
                if (target instanceof RequestSentence) {
                    RequestSentence requestSentence = (RequestSentence) target;
                    ByteArrayOutputStream baos = requestSentence.audioBuffer;
                    if (baos != null) {
                        TLog.log(" SYNTHESIZE_END : audio data len = " + baos.size());
                        // The accumulated PCM is wrapped as WAV by PCMHelper with fixed format
                        // arguments and delivered only if the sentence belongs to the current
                        // generation.
                        byte[] data = PCMHelper.toWav(baos.toByteArray(), 1, 16000, 16);
                        if (requestSentence.requestId == requestSeq.get()) {
                            onSynthesizeResult(0, data, requestSentence);
                        }
                    }
                }
                break;
            case 5: // synthesis failed
                if (target instanceof RequestSentence) {
                    RequestSentence requestSentence = (RequestSentence) target;
                    TLog.log(" SYNTHESIZE_FAIL " + requestSentence.sentence.getContent());
                    // Failed synthesis is reported with no generation check; notifyResult cancels
                    // the timeout but leaves currentSentence set.
                    notifyResult(requestSentence, -10000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Per-request holder passed to the engine as the callback target, tying streamed chunks and
     * statuses to one sentence. requestId is stamped just before synthesize, audioBuffer is
     * created on the start status, and startTime feeds the cost figures in the reports.
     */
    private static class RequestSentence {
        Sentence sentence;
        volatile ByteArrayOutputStream audioBuffer;
        volatile int requestId;
        long startTime;

        RequestSentence(Sentence sentence) {
            this.sentence = sentence;
        }

        ByteArrayOutputStream newAudioBuffer() {
            audioBuffer = new ByteArrayOutputStream();
            return audioBuffer;
        }
    }

    /**
     * Tears down any previous engine, checks the voice's assets, preloads native libraries, builds
     * a new engine for the current voice and starts its asynchronous init tagged with requestId.
     * Needs voice to be set, which reInitIfNeeded does first. On return assetsMissing tells the
     * caller whether an init is under way; a builder exception also sets it and leaves engine
     * null.
     */
    private void initEngine(Integer requestId) {
        Log.debug("init", "init offline request");
        destroyEngine(requestId);

        String resPath = initParams.getOfflineResPath();
        String soDir = initParams.getSoDir();

        // A true result from checkAssets is treated as missing assets; nothing is built, so engine
        // stays null after destroyEngine.
        if (OfflineAssetsManager.checkAssets(context, resPath, soDir, voice)) {
            assetsMissing = true;
            return;
        } else {
            assetsMissing = false;
        }

        preloadLibraries();//init 前预先加载so
        // Voice file names are appended directly, so the directory needs a trailing slash, e.g.
        // "/data/tts" becomes "/data/tts/" before textFile and the other names are added.
        if (!resPath.endsWith("/")) {
            resPath += "/";
        }
        String textFile = resPath + voice.textFile;
        String backendFile = resPath + voice.backendFile;

        TLog.log("try init offline acoustic file " + backendFile);

        String textLanguage = voice.textLang;
        String engDictFile = resPath + voice.engDictFile;
        String spliterLanguage = voice.engLang;
        String spliterModelFile = resPath + voice.dictFile;

        //so路径
        String libPath = initParams.getSoDir();
        // Without a configured so directory the app's native library directory is used; the engine
        // is pointed at libsgtts.so inside it.
        if (TextUtils.isEmpty(libPath)) {
            libPath = context.getApplicationInfo().nativeLibraryDir;
        }
        if (!libPath.endsWith("/")) {
            libPath += "/";
        }

        try {
            engine = new TTSSynthesizerEngine.Builder()
                    .setContext(context)
                    .setSpeed(voice.speed)
                    .setVolume(voice.pitch)
                    .setTextfile(textFile).setAcousticfile(backendFile)
                    .setTTSLanguage(textLanguage).setEngDictFile(engDictFile)
                    .setTTSServiceUrl(libPath + "libsgtts.so")
                    .setSpliterLanguage(spliterLanguage).setSpliterModelFile(spliterModelFile)
                    .setTTSCallback(new SynthesizerCallback() {
                        @Override
                        public void onSplit(String s, String[] strings, Object o) {
                            TLog.log("onStatusChanged:s:" + s + "|strings:" + strings + "|target:" + o);
                        }

                        @Override
                        public void onStatusChanged(int i, Object o, Object target) {
                            TLog.log("onStatusChanged " + i + "|o:" + o + "|target:" + target);
                            onEngineStatus(i, target);
                        }

                        @Override
                        public void onSynthesize(byte[] bytes, int i, int i1, Object target) {
                            // Appends a PCM chunk only when its sentence belongs to the current
                            // generation and the start status has created the buffer; write errors
                            // are only printed, so the sentence still completes with what was
                            // collected.
                            try {
                                if (target instanceof RequestSentence) {
                                    RequestSentence requestSentence = (RequestSentence) target;
                                    if (requestSentence.requestId == requestSeq.get()) {
                                        ByteArrayOutputStream baos = requestSentence.audioBuffer;
                                        if (baos != null) {
                                            baos.write(bytes);
                                            TLog.log("onSynthesize:i:" + i + "|i1:" + i1 + "|target:" + target + bytes.length + " " + baos.size());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRetry(Object o) {
                            TLog.log("onRetry:" + o);
                        }
                    })
                    .build();
        } catch (Throwable throwable) {
            assetsMissing = true;
            TLog.log("init error offline engine : " + Log.stackTraceToString(throwable));
            TtsLogReport.getInstance().reportError("initOfflineSDK", throwable.getLocalizedMessage());
        }


        if (engine != null) {
            // Init finishes through onStatusChanged with status 1 or 2 and this requestId as the
            // target.
            engine.init(requestId);
        }
    }

    /**
     * Returns true whenever it rebuilt the engine, telling startSynthesize to stop; synthesis then
     * resumes from the init status callback, or the sentence has already failed with -10000 if
     * assets were missing. Returns false when the engine already exists for this voice type.
     */
    private boolean reInitIfNeeded(String bookId, int voiceType) {
        if (currentVoiceType != voiceType || engine == null) {
            currentVoiceType = voiceType;
            // The voice is looked up before initEngine, which reads its file names and speed.
            voice = OfflineAssetsManager.findVoice(bookId, currentVoiceType);
            initEngine(requestSeq.incrementAndGet());
            if (assetsMissing) {
                notifyResult(currentSentence, -10000);
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Failure path with no generation or current-sentence test; it does not clear currentSentence,
     * and a null sentence or a null listener means nothing is reported.
     */
    private void notifyResult(RequestSentence requestSentence, int error) {
        if (requestSentence == null) {
            return;
        }
        MainLooperHandler.getInstance().removeCallbacks(timeoutRunnable);
        if (listener != null) {
            listener.onRequestFailure(requestSentence.sentence, error);
        }
    }

    private void preloadLibraries() {
        // The engine passes the native library names it needs; each is loaded from the so
        // directory or the app's native library directory, and false is returned as soon as any
        // load throws.
        TTSSynthesizerEngine.preHeat(new TTSSynthesizerEngine.PreHeatHandler() {
            @Override
            public boolean preHeat(String[] soNames) {
                TLog.log("preHeat load: soNames = " + Arrays.toString(soNames));
                String libPath = "";
                try {
                    libPath = initParams.getSoDir();
                    if (TextUtils.isEmpty(libPath)) {
                        libPath = context.getApplicationInfo().nativeLibraryDir;
                    }
                    if (soNames != null) {
                        for (String soName : soNames) {
                            System.load(libPath + "/" + soName);
                        }
                    }
                    return true;
                } catch (Throwable throwable) {
                    TLog.log("preHeat error: soDir = " + libPath);
                    TLog.log("preHeat error: msg = " + throwable.getLocalizedMessage());
                    TtsLogReport.getInstance().reportError("preHeat", throwable.getLocalizedMessage());
                    return false;
                }
            }
        });
    }

    /**
     * Resetting both flags makes startSynthesize wait for the next init status instead of using
     * the old outcome.
     */
    private void destroyEngine(Integer requestId) {
        if (engine != null) {
            engine.destroy(requestId);
            engine = null;
        }
        engineReady = false;
        engineFailed = false;
    }

    /**
     * Sends currentSentence to the engine or fails it, checked in this order: re-init if needed,
     * missing assets (-10000), no engine (101), then ready sends synthesis and failed init reports
     * 101. If the engine is neither ready nor failed, an init is pending and nothing happens until
     * its status callback calls back here.
     */
    private void startSynthesize() {
        if (released) {
            return;
        }
        RequestSentence requestSentence = currentSentence;
        if (requestSentence == null) {
            return;
        }
        Sentence sentence = requestSentence.sentence;
        if (sentence == null) {
            return;
        }
        int voiceType = sentence.getVoiceType();
        // Positive voice types are mapped to offline ids; zero or negative values are passed
        // through unchanged.
        if (voiceType > 0) {
            voiceType = OfflineVoiceExchanger.toOfflineVoiceType(voiceType);
        }
        if (reInitIfNeeded(sentence.getBookId(), voiceType)) {
            Log.debug("start-off", "needReInit");
            return;
        }

        if (released) {
            return;
        }

        if (assetsMissing) {
            long costTime = SystemClock.elapsedRealtime() - requestSentence.startTime;
            if (TtsLogReport.getInstance().isEnabled()) {
                TtsLogReport.getInstance().reportEvent(RdmEvent.offlineSynEvent, "OfflineAssetNotFound", costTime, TtsLogReport.newParams().setVoiceType(voiceType).build(), false, 10);
                TtsLogReport.getInstance().reportError(RdmEvent.offlineSynEvent, "OfflineAssetNotFound");
            }
            notifyResult(requestSentence, -10000);
            return;
        }

        if (engine == null) {
            long costTime = SystemClock.elapsedRealtime() - requestSentence.startTime;
            if (TtsLogReport.getInstance().isEnabled()) {
                TtsLogReport.getInstance().reportEvent(RdmEvent.offlineSynEvent, "authorizeSynthesizerIsNull", costTime, TtsLogReport.newParams().setVoiceType(voiceType).build(), false, 10);
                TtsLogReport.getInstance().reportError(RdmEvent.offlineSynEvent, "authorizeSynthesizerIsNull");
            }
            notifyResult(requestSentence, 101);
            return;
        }


        if (engineReady) {
            TLog.log("开始请求搜狗离线语音");
            // The timeout is armed before synthesize so a call that never reports back still fails
            // after 20 seconds.
            MainLooperHandler.getInstance().postDelayed(timeoutRunnable, 20000);

            requestSentence.startTime = SystemClock.elapsedRealtime();
            float volume = 1.0f;
            try {
                InitParams params = initParams;
                if (params != null) {
                    volume = params.getSpeed();
                }
                Log.debug("start-off", "start synthesize" + sentence.getSequence() + " " + voice.backendFile + getExtraInfo() + " localSentence=" + sentence.getContent());
                // Stamped with the current generation so onSynthesize and the finish status accept
                // this sentence's callbacks.
                requestSentence.requestId = requestSeq.get();
                engine.synthesize(voice.speed, volume, sentence.getContent(), requestSentence);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                long costTime = SystemClock.elapsedRealtime() - requestSentence.startTime;
                if (TtsLogReport.getInstance().isEnabled()) {
                    TtsLogReport.getInstance().reportEvent(RdmEvent.offlineSynEvent, "SynthesizeException", costTime, TtsLogReport.newParams().setVoiceType(voiceType).build(), false, 10);
                    TtsLogReport.getInstance().reportError(RdmEvent.offlineSynEvent, "SynthesizeException" + ":" + throwable.getLocalizedMessage());
                }
                // A synchronous throw from synthesize fails the sentence with its own code and
                // cancels the timeout armed above.
                notifyResult(requestSentence, -8782104);
            }
        } else if (engineFailed) {
            long costTime = SystemClock.elapsedRealtime() - requestSentence.startTime;
            if (TtsLogReport.getInstance().isEnabled()) {
                TtsLogReport.getInstance().reportEvent(RdmEvent.offlineSynEvent, "authorizeSynthesizerIsNull", costTime, TtsLogReport.newParams().setVoiceType(voiceType).build(), false, 10);
                TtsLogReport.getInstance().reportError(RdmEvent.offlineSynEvent, "authorizeSynthesizerIsNull");
            }
            notifyResult(requestSentence, 101);
        }
    }

    private String getExtraInfo() {
        return "";
    }
}
