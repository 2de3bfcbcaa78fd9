/*
 * Produces audio for one sentence at a time. requestMp3Data serves a cached file when one exists;
 * otherwise it lets the model check pick online or offline mode and hands the sentence to the
 * synthesis library. The library listener either saves the returned bytes to the voice cache and
 * reports onSentenceReady, or passes failures to retrySentence. retrySentence reports
 * onSentenceError, or after five attempts stores an empty skip entry. currentSentence marks the
 * single request in flight, and new requests are refused while it is set. init must run first to
 * create the model check, library and cache root.
 */
package com.qq.reader.wxtts.request;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.com.yuewen.TLog;
import com.qq.reader.wxtts.cache.IVoiceCache;
import com.qq.reader.wxtts.cache.IVoiceCacheImp;
import com.qq.reader.wxtts.libinterface.OnGetTtsDataListener;
import com.qq.reader.wxtts.libinterface.TtsLibInterface;
import com.qq.reader.wxtts.libinterface.tencentcloudtts.YwTtsRequester;
import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.sdk.InitParams;
import com.qq.reader.wxtts.util.AppInfo;
import com.qq.reader.wxtts.util.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ShortAudioSentenceRequest implements IVoiceRequest {
    private static final String TAG = Utils.getLogTag(ShortAudioSentenceRequest.class.getSimpleName());
    /**
     * init releases and replaces this instance through initTtsLib.
     */
    private TtsLibInterface ttsLib = new YwTtsRequester();
    private final IVoiceCache voiceCache = new IVoiceCacheImp();
    private Context context;
    private InitParams initParams;
    /**
     * Set by setScene, stamped on each request, and in string form used as the cache key's voice
     * part.
     */
    private int voiceType;

    /**
     * The one sentence in flight; null means the next request is accepted.
     */
    private volatile Sentence currentSentence;
    private volatile boolean stopped = false;
    /**
     * Set by release and cleared by init; together with stopped it makes late results get dropped.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    private OnRequestCallBack callBack;
    /**
     * Read into a local before each use because release can set it to null at any time.
     */
    private volatile RequestModelCheck modelCheck;

    /**
     * When stopped or released, the audio is discarded and the slot freed; otherwise it is saved
     * at once through saveVoiceData.
     */
    private void enqueueSave(Sentence sentence, byte[] audio, String saveType) {
        if (sentence != null) {
            if (stopped || released.get()) {
                TLog.log("add2Queue" + " stopped " + " id = " + sentence.getSequence());
                currentSentence = null;
                return;
            } else {
                PendingSaveData pendingSaveData = new PendingSaveData(sentence, audio, saveType);
                saveVoiceData(pendingSaveData);
            }
        }
    }

    // Lets the model check decide between online and offline synthesis for this retry
    private void switchTtsMode(int retry) {
        // Mode 0 is online; the sentence's attempt count is passed as the retry value, and
        // getScene() fills the value that downgrade reports record as scene.
        int mode = ttsLib.getModel();
        RequestModelCheck check = this.modelCheck;
        if (check != null) {
            int newMode = check.checkRetry(mode, retry, getScene());
            // setMode is called only when the chosen mode differs from the current one.
            if (newMode != mode) {
                Log.debug(TAG, "changeTtsMode:" + newMode);
                ttsLib.setMode(newMode);
            }
        }
    }

    private String idToString(int id) {
        return String.valueOf(id);
    }

    /**
     * Releases any previous library before building, initialising and wiring a new one, so a
     * repeated init leaves a single live library.
     */
    private void initTtsLib() {
        if (ttsLib != null) {
            ttsLib.release();
        }

        ttsLib = new YwTtsRequester();
        ttsLib.init(context, initParams);
        ttsLib.setListener(new OnGetTtsDataListener() {
            @Override
            public void onTtsData(int position, Sentence mCurrentRequest, byte[] data, String fileKey) {
                TLog.log("onGetTtsData" + mCurrentRequest + " errorcode:" + position);
                {
                    if (stopped || released.get()) {
                        return;
                    }
                    TLog.log("onGetTtsData: id:" + mCurrentRequest + " : | type:" + fileKey);
                    RequestModelCheck check = modelCheck;
                    if (check != null) {
                        // Every code is stored, including 0, so a success clears an earlier server
                        // error for later checks.
                        check.setLastErrorCode(position);
                    }
                    Log.debug(TAG, "onGetTtsData: errorCore:" + position);
                    // Only code 0 with non-empty data counts as success; code 0 with an empty
                    // array takes the retry path.
                    if (data != null && data.length != 0 && position == 0) {
                        //saveVoice
                        if (mCurrentRequest != null) {
                            mCurrentRequest.setState(0);
                        }
                        enqueueSave(mCurrentRequest, data, fileKey);

                    } else {
                        retrySentence(mCurrentRequest, position);
                    }
                }

            }
        });
    }

    /**
     * The count is raised once per request in requestMp3Data, so the fifth failed attempt, or any
     * empty text, saves an empty skip entry that carries the error code as state. Earlier failures
     * free the slot and hand the sentence back through onSentenceError for resubmission.
     */
    private void retrySentence(Sentence currRequest, int position) {
        if (currRequest != null) {
            TLog.log("retry id= " + currRequest.getSequence() + " retry count:" + currRequest.getCount());
            if (currRequest.getCount() >= 5 || TextUtils.isEmpty(currRequest.getContent())) {
                // give up after 5 attempts and store an empty "skip" entry
                TLog.log("retry time >= 5" + " id = " + currRequest.getSequence());
                currRequest.setState(position);
                enqueueSave(currRequest, new byte[0], "skip");

            } else {
                if (callBack != null) {
                    callBack.onSentenceError(currRequest);
                }
                currentSentence = null;
            }
        }
    }

    /**
     * Frees the slot before writing. The path is stored in tag and the save type in offset only
     * when the cache returns one, and onSentenceReady fires either way.
     */
    private void saveVoiceData(PendingSaveData dat) {
        if (dat != null) {
            TLog.log("saveVoiceData: id:" + dat.getSentenceId() + "|voice:" + voiceType);
            currentSentence = null;
            Sentence sentence = dat.getSentence();
            if (sentence != null) {
                String key = idToString(sentence.getVoiceType());
                String savePath = voiceCache.saveVoice(dat.getData(), sentence.getKey(), dat.getSaveType(), key);
                TLog.log("savePath:" + savePath);
                if (!TextUtils.isEmpty(savePath)) {
                    sentence.setOffset(dat.getSaveType());
                    sentence.setTag(savePath);
                }
                if (callBack != null) {
                    TLog.log("saveVoiceData: id:" + dat.getSentenceId() + "|voice:" + voiceType);
                    callBack.onSentenceReady(sentence);
                }
            }
        }
    }

    @Override
    public void setScene(int sceneId) {
        this.voiceType = sceneId;
    }

    @Override
    public void setSpeed(int speed) {
        RequestModelCheck check = this.modelCheck;
        if (check != null) {
            check.setSkipCount(speed);
        }
    }

    @Override
    public boolean requestMp3Data(Sentence currRequest) {
        if (currentSentence != null) {
            TLog.log("requestMp3Data " + "\u8fd8\u6709\u53e5\u5b50\u6ca1\u5408\u6210\u5b8c\u6210");
            return false;
        }
        if (currRequest != null) {
            TLog.log("requestMp3Data " + currRequest.getSequence() + " mVoiceType" + voiceType);

            if (!stopped && !released.get()) {
                // Counted before the lookup, so the first attempt has count 1; this count drives
                // switchTtsMode and the five-attempt limit.
                currRequest.incrementCount();
                currRequest.setVoiceType(voiceType);
                String key = idToString(currRequest.getVoiceType());
                int tag = 0;
                // look up the cache, first the normal entry, then the delayed one
                String cachePath = voiceCache.findVoiceFile(currRequest.getKey(), 0, key);
                if (TextUtils.isEmpty(cachePath)) {
                    cachePath = voiceCache.findVoiceFile(currRequest.getKey(), 1, key);
                    if (!TextUtils.isEmpty(cachePath)) {
                        tag = 1;
                    } else {
                        tag = -1;
                    }
                }
                if (!TextUtils.isEmpty(cachePath)) {
                    // A cache hit never reaches the library; the callback runs on the caller's
                    // thread, and true is returned even without a callback.
                    currentSentence = null;
                    if (callBack != null) {
                        TLog.log("requestMp3Data: getCache:" + cachePath);
                        currRequest.setTag(cachePath);
                        currRequest.setOffset(tag);
                        callBack.onSentenceReady(currRequest);
                    }
                    return true;
                }

                switchTtsMode(currRequest.getCount());
                final InitParams params = initParams;
                String modeStr =
                        ttsLib.getModel() == 0
                                ? "online"
                                : "offline";
                TLog.log("requestMp3Data: id\uff1a" + currRequest.getSequence() + "|mode:" + modeStr);
                // Marked in flight before convert, so isCurrent matches this sentence while the
                // library works.
                currentSentence = currRequest;
                currRequest.setTimestamp(SystemClock.elapsedRealtime());
                if (params != null) {
                    boolean singleAudio = AppInfo.isAppId(params.getPhoneModel());
                    int mTtsError = ttsLib.convert(currRequest, singleAudio);
                    // -1 means the library did not accept the task; the slot is freed so another
                    // request can be made.
                    if (mTtsError == -1) {
                        Log.error(TAG, "Failed to speak TTS task!");
                        currentSentence = null;
                        return false;
                    }
                } else {
                    Log.error(TAG, "center Request not initialize");
                    currentSentence = null;
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean isIdle() {
        return currentSentence == null;
    }

    @Override
    public boolean isCurrent(int sentenceId) {
        Sentence sentence = currentSentence;
        return sentence != null && sentence.getSequence() == sentenceId;
    }

    @Override
    public int getScene() {
        return voiceType;
    }

    @Override
    public void cancelDownloads() {
        TLog.log(TAG + " reSyncSentence");

        // Restarts the library and frees the slot so the next request is accepted.
        ttsLib.start();
        currentSentence = null;
    }

    @Override
    public void init(Context context, InitParams initParam, OnRequestCallBack callBack) {
        this.initParams = initParam;
        this.context = context;
        this.released.set(false);
        RequestModelCheck check = this.modelCheck;
        if (check != null) {
            check.unregisterNetReceiver();
        }
        modelCheck = new RequestModelCheck(context, initParam);
        this.callBack = callBack;
        initTtsLib();
        voiceCache.setCacheRoot(initParam.getAppKey());
    }

    @Override
    public void release() {
        released.set(true);
        RequestModelCheck lModelCheck = modelCheck;
        if (lModelCheck != null) {
            lModelCheck.unregisterNetReceiver();
        }
        modelCheck = null;
        currentSentence = null;
        if (ttsLib != null) {
            ttsLib.release();
        }
        voiceCache.stop();
    }

    @Override
    public void start() {
        Log.debug(TAG, "------------------x");
        stopped = false;
    }

    @Override
    public void stop() {
        Log.debug(TAG, "------------------stop:");
        // Frees the slot and makes later results be discarded until start clears the flag.
        stopped = true;
        currentSentence = null;
    }

}
