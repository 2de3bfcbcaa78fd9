/*
 * Plays book text aloud through a speech engine that is loaded at runtime as a plugin and used
 * through the IXunFeiPlugin bridge. initEngine loads the plugin and builds the engine. The init
 * callback then applies the saved speed, speaker and pitch and marks the engine ready. play speaks
 * the current sentence, and the engine's completion callback posts to mHandler on the main thread,
 * which moves on to the next sentence, retries after network errors, or falls back to a default
 * speaker. setVoiceReal picks local or cloud mode for a speaker, and cloud mode on mobile data
 * waits for the user to confirm in a dialog.
 */
package com.qq.reader.plugin.tts;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.valnevo.Lib.DLPluginManager;
import com.valnevo.Lib.DLPluginPackage;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.audio.tts.TtsPluginEnv;
import com.qq.reader.audio.tts.TtsVoiceListManager;
import com.qq.reader.audio.tts.TtsVoiceUtils;
import com.qq.reader.common.constant.AppConstants;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.NetworkStateForConfig;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.plugin.audiobook.core.AudioBookServiceHolder;
import com.qq.reader.plugin.tts.handler.SpeakShowHandler;
import com.qq.reader.plugin.tts.model.TtsInputHolder;
import com.qq.reader.plugin.tts.model.TtsStateExtra;
import com.qq.reader.plugin.tts.model.TtsVoice;
import com.qq.reader.plugin.tts.model.XunFeiConstant;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.xunfeiplugin.bridge.IXunFeiInitCallback;
import com.qq.reader.xunfeiplugin.bridge.IXunFeiPlugin;
import com.qq.reader.xunfeiplugin.bridge.IXunfeiCallBack;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.util.NetworkUtil;
import com.ixlefen.component.rdm.RDM;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XunFeiTtsPlayer extends ITtsPlayer {

    private String TAG = XunFeiTtsPlayer.class.getName();
    /**
     * Null until the plugin has loaded and its delegate has been built in initEngine, so most
     * entry points check it before use.
     */
    private IXunFeiPlugin mTts;
    /**
     * Set to true only by the positive button of the mobile-data dialog and never set back to
     * false here, so the user confirms once for the life of this player.
     */
    private boolean mHasIgnorMobileData = false;
    /**
     * 在线发音人
     */
    private boolean mIsOnlineSpeaker = false;

    /**
     * 网络连接状态
     */
    private boolean mIsNetWorkConnect = true;

    /**
     * 网络类型
     */
    private boolean mIsMobileNetWork = false;

    /**
     * Kept so a second mobile-data dialog can dismiss the first one before it is shown.
     */
    private AlertDialog mDialog;

    private static final int MAX_RETRY_COUNT = 5;

    /**
     * Counts 200014 retry messages. play resets it to 0, and so does the retry handler when it
     * gives up or resumes.
     */
    private int mTryCount = 0;

    /**
     * Keeps the two network flags current. On disconnect only mIsNetWorkConnect changes, so
     * mIsMobileNetWork keeps its last value until the next connect.
     */
    private NetworkStateForConfig.NetworkStateListener mNetworkStateListener = new NetworkStateForConfig.NetworkStateListener() {
        @Override
        public void onNetworkConnect(boolean isConnected) {
            if (isConnected) {
                mIsNetWorkConnect = true;
                if (!NetworkUtil.isWifi(mContext)) {
                    mIsMobileNetWork = true;
                } else {
                    mIsMobileNetWork = false;
                }
            } else {
                mIsNetWorkConnect = false;
            }
        }
    };

    /**
     * Registers with the NetworkStateForConfig singleton, so destroy must be called to remove the
     * listener again.
     */
    public XunFeiTtsPlayer(Context context, IPlayerListener listener) {
        super(context);
        mListener = listener;
        NetworkStateForConfig.getInstance().addListener(mNetworkStateListener);
        mShowHandler = new SpeakShowHandler(listener);
    }

    /**
     * Receives the plugin engine's init result, which arrives some time after initEngine has built
     * mTts.
     */
    private IXunFeiInitCallback mInitCallback = new IXunFeiInitCallback() {

        @Override
        public void onInit(int code) {
            Logger.e(TAG, "onInit code = " + code);
            // The config steps share one try block, so an exception there skips the rest of the
            // setup but still marks the engine inited and moves to state 2.
            if (code == mTts.getErrorCodeSUCCESS()) {
                try {
                    mTts.setParameter(mTts.getSpeechConstantENGINE_TYPE(),
                            "local");
                    setSpeed(AppConfigTimestamp.TtsSettings.getSpeed(mContext));
                    String preVoiceName = AppConfigTimestamp.TtsSettings.getSpeakerName(mContext);
                    // Rebuilds the speaker saved in settings with platform type 1, so setVoiceReal
                    // can look it up in the voice list and choose the engine mode.
                    TtsVoice preVoice = new TtsVoice(preVoiceName, 1);
                    setVoiceReal(preVoice);
                    mTts.setParameter(mTts.getSpeechConstantPITCH(), "50");
                } catch (Exception e) {
                    Log.e(TAG, "onInit error=" + e.getMessage());
                }
                mEngineInited = true;
                changeState(2);
                // 引擎初始化完成
                mHandler.sendMessage(mHandler
                        .obtainMessage(200028));
            } else {
                // Init failure is reported as stat code 700 with the engine's code, and the
                // listener gets that raw code through error().
                Map params = new HashMap();
                params.put("error_code", "700");
                params.put("error_message", code);
                RDM.stat("event_tts_error", params, mContext);
                mEngineInited = false;
                if (mListener != null)
                    mListener.error(code);
            }
        }

    };

    /**
     * Runs on the main looper, so engine callbacks coming from other threads are handled here in
     * order with the UI.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 当前句播放完成
                case 200010:
                    Log.i(TAG,
                            "get msg : MESSAGE_TTS_PLAYER_COMPLETED+state="
                                    + mCurState.getState());
                    // Only states 2 (set after init) and 4 (set by repeat and resume callbacks) go
                    // on to the next sentence, so a paused player does not advance on a late
                    // completion.
                    int state = mCurState.getState();
                    if (state == 2 || state == 4)
                        play();
                    break;
                case 200011:
                    if (mListener != null)
                        mListener.error(msg.what);
                    break;
                // 网络异常后重试
                case 200014:
                    // Example: the first retry message makes the count 1; while offline this
                    // reschedules every 1000 ms until the fifth message reaches 5, which is not
                    // below MAX_RETRY_COUNT, and gives up.
                    mTryCount++;
                    // A local speaker, or a network that has come back, goes straight to repeat,
                    // which restarts the current sentence.
                    if (mIsOnlineSpeaker && !mIsNetWorkConnect) {
                        if (mTryCount < MAX_RETRY_COUNT) {
                            sendEmptyMessageDelayed(
                                    200014,
                                    1000);
                        } else {
                            // The pause and dialog happen only when mDataSatisfied is set. The
                            // counter reset and the 705 stat happen either way.
                            if (mDataSatisfied) {
                                pause();
                                showNoNetWorkTipDialog();
                            }
                            mTryCount = 0;
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("error_code", "705");
                            RDM.stat("event_tts_error", params, mContext);
                        }
                    } else {
                        if (mDataSatisfied) {
                            mTryCount = 0;
                            repeat();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void initEngine() {
        Logger.e(TAG, "initEngine start");
        DLPluginManager.getInstance().asyncLoadPackage("com.qq.reader.xunfeiplugin",
                new DLPluginManager.OnApkLoadListener() {
                    @Override
                    public void onLoadSuccess(String pkgName, DLPluginPackage pkg) {
                        Logger.e(TAG, "onLoadSuccess start : " + pkgName);
                        try {
                            // The delegate class is reached by reflection and must have a
                            // (Context, IXunFeiInitCallback) constructor.
                            Class<?> clazz = DLPluginManager.getInstance().getPluginClass("com.qq.reader.xunfeiplugin",
                                    "com.qq.reader.xunfeiplugin.XunfeiDelegate");
                            Constructor constructor = clazz.getConstructor(Context.class, IXunFeiInitCallback.class);
                            // TtsPluginEnv.prepare runs before the constructor, so the environment
                            // is set up before the engine starts its own init.
                            TtsPluginEnv.prepare();
                            mTts = (IXunFeiPlugin) constructor.newInstance(ReaderApplication.getApplicationImp(), mInitCallback);
                            Logger.e(TAG, "onLoadSuccess end : " + pkgName);
                        } catch (Exception e) {
                            // A missing file during construction makes the plugin uninstall itself
                            // through SpeakerUtils. Every failure here notifies init error and
                            // reports code 701.
                            if (e instanceof FileNotFoundException) {
                                SpeakerUtils.uninstallXunfei(mContext);
                            }
                            Logger.e(TAG, "onLoadSuccess Exception: " + e.getMessage());
                            e.printStackTrace();
                            mListener.notifyInitError();
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("error_message", e.getMessage());
                            params.put("error_code", "701");
                            RDM.stat("event_tts_error", params, mContext);
                        }
                    }

                    @Override
                    public void onLoadError(String pkgName, int errorCode, Throwable e) {
                        if (e != null) {
                            Logger.e(TAG, "onLoadError: " + errorCode + e.getMessage());
                        } else {
                            Logger.e(TAG, "onLoadError: " + errorCode + "throwable is null");
                        }
                        // Package load failures are reported with code 702 and the loader's error
                        // code as the message.
                        mListener.notifyInitError();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("error_message", String.valueOf(errorCode));
                        params.put("error_code", "702");
                        RDM.stat("event_tts_error", params, mContext);
                    }

                    @Override
                    public android.os.Handler getNotifyHandler() {
                        return null;
                    }
                });
    }

    @Override
    public void pause() {
        TtsStateExtra extra = mCurState.getExtraData();
        if (mTts == null)
            return;
        // Type 2 extras are set by the engine's own pause and resume callbacks. In that case this
        // call only clears the extra and does not call into the engine.
        if (extra != null && extra.getType() == 2) {
            mCurState.setExtra(null);
        } else {
            try {
                if (mTts.isSpeaking())
                    mTts.pauseSpeaking();
            } catch (Exception e) {
                Log.e(TAG, "pause error=" + e.getMessage());
            }
        }
    }

    @Override
    public void stop() {
        try {
            // The engine's exceptions are logged and swallowed, so stop never throws to the
            // caller.
            if (mTts != null)
                mTts.stopSpeaking();
        } catch (Exception e) {
            Log.e(TAG, "stop error=" + e.getMessage());
        }
    }

    @Override
    public void resume() {
        TtsStateExtra extra = mCurState.getExtraData();
        try {
            if (extra != null) {
                // 切换发音人的情况
                if (extra.getType() == 1) {
                    mTts.stopSpeaking();
                    play();
                } else if (extra.getType() == 2) {
                    mCurState.setExtra(null);
                }
            } else {
                if (mTts.isSpeaking()) {
                    mTts.resumeSpeaking();
                } else {
                    // 未在播放时无法 resume，重新发起 play
                    mCurState.setExtra(null);
                    play();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "resume error=" + e.getMessage());
        }
    }

    @Override
    public void destroy() {
        try {
            NetworkStateForConfig.getInstance().removeListener(mNetworkStateListener);
            if (mTts != null) {
                mTts.destroy();
            }
            destoryUtlity();
        } catch (Exception e) {
            Log.e(TAG, "destory error=" + e.getMessage());
        }
        mDataSatisfied = false;
    }

    /**
     * Calls the plugin's SpeechUtility by reflection: the static getUtility returns the shared
     * instance, and destroy is called on it only when it is non-null. Any reflection failure is
     * thrown to destroy, which logs it.
     */
    public void destoryUtlity() throws Exception {
        Class<?> speechUtility = DLPluginManager.getInstance()
                .getPluginClass("com.qq.reader.xunfeiplugin", "com.iflytek.cloud.SpeechUtility");
        Method getUtility = speechUtility.getMethod("getUtility");
        Object uttilityObj = getUtility.invoke(null);
        if (uttilityObj != null) {
            Method destory = speechUtility.getMethod("destroy");
            destory.invoke(uttilityObj);
        }
    }

    @Override
    public void repeat() {
        TtsStateExtra extra = null;
        // 标记为切换发音人，携带当前播放数据
        if (mCurResult != null) {
            extra = new TtsStateExtra();
            extra.setType(1);
            if (mShowHandler != null)
                mShowHandler.onRepeat(mCurResult.getSentence());
            extra.setObject(mCurResult);
        }
        changeState(4, extra);
    }

    @Override
    public boolean isSupportVoice(TtsVoice voice) {
        return TtsVoiceUtils.isSupported(voice, TtsVoiceListManager
                .getInstance().getVoiceList(mContext, mBid, getEngineTag()));
    }

    @Override
    public void play() {
        super.play();
        // Any new play starts the network retry count from zero.
        mTryCount = 0;
        pauseMusic();
        if (mCurResult.getType() != 2) {
            return;
        }
        int ret = -1;
        TtsInputHolder sentence = mCurResult.getSentence();
        // Sentence type 0 is normal text. Types 1 to 6 index the special strings in
        // TtsInputHolder.sSpecialString, and those sentences end playback in onCompleted.
        switch (sentence.getType()) {
            case 0:
                try {
                    if (sentence.getContent().trim().length() == 0) {
                        // 空白句直接结束，继续下一句
                        mListener.sentenceEnd(sentence);
                        // Clearing mCurResult and posting the completion message follows the same
                        // path as a normal end, so a blank line is skipped without going through
                        // the engine.
                        mCurResult = null;
                        mHandler.sendEmptyMessage(200010);
                        return;
                    }
                    // The next sentence's text is passed as "next_text" before speaking the
                    // current one.
                    if (mNextResult != null
                            && mNextResult.getSentence() != null)
                        mTts.setParameter("next_text", mNextResult
                                .getSentence().getContent());
                    // 在线发音人，如果是移动网络，弹框提示
                    boolean unConfirmMobileNetWork = mIsOnlineSpeaker && mIsMobileNetWork && !mHasIgnorMobileData;
                    int speakRet = 0;
                    // While waiting for confirmation speakRet stays 0, and the dialog is posted to
                    // the main thread instead of shown from the caller's thread.
                    if (unConfirmMobileNetWork) {
                        pause();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMobileDataTipDialog();
                            }
                        });
                    } else {
                        speakRet = mTts.startSpeaking(sentence.getContent(),
                                mTtsListener);
                        reportTtsParams();
                    }
                    ret = speakRet;
                } catch (Exception e) {
                    Logger.e(TAG,
                            "startSpeaking error=" + e.getMessage());
                }
                // If startSpeaking threw, ret is still -1 and is compared with the engine's
                // success code like any other result.
                if (mTts != null && ret != mTts.getErrorCodeSUCCESS()) {
                    mListener.error(ret);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                try {
                    int speakRet = mTts.startSpeaking(
                            TtsInputHolder.sSpecialString[sentence.getType()],
                            mTtsListener);
                    reportTtsParams();
                    ret = speakRet;
                } catch (Exception e) {
                    Logger.e(TAG,
                            "startSpeaking special error=" + e.getMessage());
                }
                if (mTts != null && ret != mTts.getErrorCodeSUCCESS()) {
                    mListener.error(ret);
                }
                break;
        }
    }

    /**
     * Pauses a bound audiobook service, so audio from the two sources does not play at once.
     * RemoteException is ignored.
     */
    private void pauseMusic() {
        if (AudioBookServiceHolder.sService != null)
            try {
                AudioBookServiceHolder.sService.pause();
            } catch (RemoteException e) {
            }
    }

    /**
     * Last progress range reported by the engine. onSpeakBegin resets both to -1 for each new
     * sentence.
     */
    private int mLastStartPos, mLastEndPos;
    private TtsInputHolder mCurInputHolder;

    /**
     * Engine callbacks. Several of them post to mHandler or change state instead of playing
     * directly.
     */
    private IXunfeiCallBack mTtsListener = new IXunfeiCallBack() {

        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onCompleted(int code) {
            // code 为 -1 时表示正常结束
            if (code == -1) {
                if (mCurResult == null || mCurResult.getSentence() == null) {
                    Logger.e(TAG, "onCompleted: code = " + code, true);
                    mHandler.sendEmptyMessage(200010);
                    return;
                }
                // The show handler's current child segment decides the type when it has one.
                // Otherwise the whole sentence is used.
                TtsInputHolder holder = getCurChildHolder();
                if (holder == null) {
                    holder = mCurResult.getSentence();
                }
                switch (holder.getType()) {
                    // Special sentences end the session through mListener.quit instead of moving
                    // on.
                    case 5:
                    case 6:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        if (mListener != null)
                            mListener.quit();
                        else
                            Log.i(TAG, "onCompleted mListener==null");
                        Logger.e(TAG,
                                "onCompleted: code = " + code + " error_code： " + String.valueOf(3), true);
                        break;
                    default:
                        // A normal sentence clears mCurResult, and the posted 200010 message makes
                        // the handler call play if the state allows it.
                        mCurResult = null;
                        mHandler.sendEmptyMessage(200010);
                        Log.i(TAG,
                                "sendMsg : MESSAGE_TTS_PLAYER_COMPLETED+state="
                                        + mCurState.getState());
                        mShowHandler.onSpeakEnd(holder);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("bookId", mBid);
                        params.put("chapterId", mCid);
                        params.put("type", "1");
                        RDM.stat("event_P146", params, mContext);
                        break;
                }
            } else {
                // 发音人已到期
                if (code == 11200) {
                    String previousSpeaker = AppConfigTimestamp.TtsSettings.getSpeakerName(mContext);
                    handleSpeakerExpired(previousSpeaker);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("error_message", String.valueOf(code));
                    params.put("error_code", "704");
                    RDM.stat("event_tts_error", params, mContext);
                    params.put("bookId", mBid);
                    params.put("chapterId", mCid);
                    params.put("type", "1");
                    RDM.stat("event_P161", params, mContext);
                } else if (isNetWorkerror(code)) {
                    Log.e(TAG, "onCompleted: code = " + code);
                    mHandler.sendEmptyMessageDelayed(
                            200014, 1000);
                } else {
                    Logger.e(TAG, "onCompleted: code = " + code);
                    mListener.error(code);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("error_message", String.valueOf(code));
                    params.put("error_code", "703");
                    RDM.stat("event_tts_error", params, mContext);
                    params.put("bookId", mBid);
                    params.put("chapterId", mCid);
                    params.put("type", "1");
                    RDM.stat("event_P161", params, mContext);
                }
                Logger.e(TAG, "onCompleted: code = " + code, true);
            }
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        @Override
        public void onSpeakBegin() {
            Log.i(TAG, "onSpeakBegin");
            // Positions are reset before each sentence, so progress from the previous sentence is
            // not compared with the new one.
            mLastStartPos = mLastEndPos = -1;
            mCurInputHolder = mCurResult.getSentence();
            if (mShowHandler != null) {
                TtsStateExtra data = mCurState.getExtraData();
                // The second argument is true only when the state carries a type 1 extra, meaning
                // the sentence is being replayed by repeat.
                mShowHandler
                        .onSpeakStart(
                                mCurInputHolder,
                                (null == data ? false
                                        : data.getType() == 1 ? true
                                        : false));
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("bookId", mBid);
            params.put("chapterId", mCid);
            params.put("type", "1");
            RDM.stat("event_P145", params, mContext);
        }

        @Override
        public void onSpeakPaused() {
            Log.i(TAG, "onSpeakPaused");
            // Engine-side pause moves to state 3 with a type 2 extra, which tells pause and resume
            // that the engine itself caused the change.
            TtsStateExtra extra = new TtsStateExtra();
            extra.setType(2);
            changeState(3, extra);
            if (mListener != null)
                mListener.notifyChangeState(3);
        }

        @Override
        public void onSpeakProgress(int percent, int startPos, int endPos) {
            if (mShowHandler != null) {
                // Example: last range (10,20) and new range (10,25) gives a stored start of 20 and
                // end of 25. Only endPos is passed on to the show handler.
                if (startPos == mLastStartPos && endPos != mLastEndPos)
                    startPos = mLastEndPos;
                mLastStartPos = startPos;
                mLastEndPos = endPos;
                mShowHandler.onSpeakProgress(endPos);
            }
        }

        @Override
        public void onSpeakResumed() {
            Log.i(TAG, "onSpeakResumed");
            // Engine-side resume moves back to state 4, so completion messages can advance
            // playback again.
            TtsStateExtra extra = new TtsStateExtra();
            extra.setType(2);
            changeState(4, extra);
            if (mListener != null)
                mListener.notifyChangeState(4);
        }
    };

    /**
     * Null when there is no show handler, and onCompleted then uses the whole sentence.
     */
    private TtsInputHolder getCurChildHolder() {
        if (mShowHandler != null)
            return mShowHandler.getCurChildHolder();
        return null;
    }

    /**
     * 是否是网络异常
     */
    private boolean isNetWorkerror(int code) {
        // Linear scan of the constant code table. An empty table means no code counts as a network
        // error.
        for (int i = 0; i < XunFeiConstant.XUNFEI_NETWORK_ERROR.length; i++) {
            if (XunFeiConstant.XUNFEI_NETWORK_ERROR[i] == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the old speaker as expired in the cached voice list, saves the fallback speaker and
     * applies it, then plays again with it.
     */
    private void handleSpeakerExpired(String previousSpeaker) {
        addExpiredFlag(previousSpeaker);
        ReaderToast.makeText(mContext,
                "发音人已到期，请先购买",
                0)
                .show();
        AppConfigTimestamp.TtsSettings.setSpeakerName(mContext, "xiaohou");
        setVoiceReal(new TtsVoice("xiaohou", 1));
        play();
    }

    private void addExpiredFlag(String currentQqTtsSpeakerName) {
        // With no cached file the JSON text stays empty, and parsing it throws a JSONException
        // that the catch below logs.
        String json = "";
        File file = SpeakerUtils.getVoiceListFile();
        if (file.exists()) {
            json = AppConfigTimestamp.FileAccess.readString(file);
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("info");
            int jsonArrayLen = jsonArray.length();
            // Only the first item in "info" whose name matches is flagged. If none matches, the
            // file is still rewritten with the same content.
            for (int i = 0; i < jsonArrayLen; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String name = item.optString("name");
                if (currentQqTtsSpeakerName.equals(name)) {
                    item.put("expired", true);
                    break;
                }
            }
            AppConfigTimestamp.FileAccess.writeString(SpeakerUtils.getVoiceListFile()
                    .getAbsolutePath(), jsonObject.toString());
            // Reload makes later getVoiceList calls read the updated flags.
            TtsVoiceListManager.getInstance().reload();
        } catch (JSONException e) {
            Logger.e(TAG, "addExpiredFlag: JSONException = " + e.getMessage());
        }
    }

    @Override
    public boolean setSpeed(int speed) {
        try {
            if (mTts != null) {
                // The speed goes to the engine as a decimal string. A rejected value returns false
                // without touching playback.
                if (mTts.setParameter(mTts.getSpeechConstantSPEED(), speed + "")) {
                    // While playing, pause then repeat replays the current sentence at the new
                    // speed. When not playing it only pauses.
                    if (TtsFacade.myFacade().isPlaying()) {
                        TtsFacade.myFacade().pause();
                        TtsFacade.myFacade().repeat();
                    } else {
                        TtsFacade.myFacade().pause();
                    }
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            Logger.e(TAG, "setSpeed error=" + e.getMessage());
        }
        return false;
    }

    /**
     * Resolves a requested speaker against the cached voice list and configures the engine for it.
     * It returns true only when the engine accepts the final voice name. mCurSpeaker is recorded
     * before any check, so it changes even when this returns false.
     */
    private boolean setVoiceReal(TtsVoice voice) {
        mCurSpeaker = voice;
        if (mTts == null) {
            return false;
        }
        List<TtsVoice> voices = TtsVoiceListManager
                .getInstance().getVoiceList(mContext, mBid, "xunfei");

        if (voices == null || voices.size() <= 0)
            return false;
        // 在列表中有的发音人
        TtsVoice findVoice = null;
        boolean findVoiceInlist = false;
        int origin = -1;
        // The name match ignores case and takes the first match. Only a matched voice gets an
        // origin code for the stat below.
        for (TtsVoice ttsVoice : voices) {
            if (ttsVoice.mName
                    .equalsIgnoreCase(voice.mName)) {
                findVoiceInlist = true;
                findVoice = ttsVoice;
                origin = getOrigin(ttsVoice.mShowName);
                break;
            }
        }
        // 不在列表中的发音人
        if (!findVoiceInlist) {
            // An unknown speaker is replaced by the first local voice in the list, and that choice
            // is saved as the speaker name.
            for (TtsVoice ttsVoiceTemp : voices) {
                // 在列表中找离线发音人替代
                if ("local".equals(ttsVoiceTemp.mEngineMode)) {
                    findVoice = ttsVoiceTemp;
                    break;
                }
            }
            // 没有可用的离线发音人
            if (findVoice == null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ReaderToast
                                .makeText(mContext,
                                        ReaderApplication
                                                .getApplicationImp()
                                                .getString(
                                                        R.string.a6k),
                                        0)
                                .show();
                    }
                });
                return false;
            }
            AppConfigTimestamp.TtsSettings.setSpeakerName(
                    ReaderApplication.getApplicationImp(),
                    findVoice.mName);
            findVoiceInlist = true;
        }
        if (!findVoiceInlist) {
            return false;
        }
        try {
            Map<String, String> params = new HashMap<String, String>();

            // origin stays -1 for substituted voices and for display names getOrigin does not
            // know, so no event_D28 is sent for those.
            if (origin != -1) {
                params.put("origin", String.valueOf(origin));
                RDM.stat("event_D28", params, ReaderApplication
                        .getApplicationImp());
            }
            if ("cloud".equals(findVoice.mEngineMode)) {
                mEngineMode = 1;
                // With no network a cloud voice is not used. The fallback name is saved and
                // applied by a recursive call, and this call still returns false.
                if (!NetworkUtil.isNetworkAvailable(mContext)) {
                    AppConfigTimestamp.TtsSettings.setSpeakerName(
                            ReaderApplication.getApplicationImp(),
                            "xiaohou");
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            ReaderToast
                                    .makeText(mContext,
                                            ReaderApplication
                                                    .getApplicationImp()
                                                    .getString(
                                                            R.string.a6l),
                                            0)
                                    .show();
                        }
                    });
                    setVoiceReal(new TtsVoice(
                            AppConfigTimestamp.TtsSettings.getSpeakerName(ReaderApplication
                                    .getApplicationImp()),
                            1));
                    return false;

                }
                // Cloud mode is set up only on Wi-Fi or after the user has confirmed mobile data.
                // Otherwise playback pauses and the confirmation dialog is posted, and the voice
                // parameters below are still set.
                if (mHasIgnorMobileData || NetworkUtil.isWifi(mContext)) {
                    mTts.setParameter(
                            mTts.getSpeechConstantENGINE_TYPE(),
                            "cloud");
                    mTts.setParameter(mTts.getResourceTTS_RES_PATH(),
                            getResourcePath(findVoice.mName));
                    mTts.setParameter(
                            "auth_id",
                            LoginManager.getInstance().getAuthId());
                    mIsOnlineSpeaker = true;
                } else {
                    pause();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            showMobileDataTipDialog();
                        }
                    });
                }
            } else {
                mEngineMode = 0;
                mTts.setParameter(mTts.getSpeechConstantENGINE_TYPE(),
                        "local");

                String tempPath = getResourcePath(findVoice.mName);

                // A local voice needs a non-empty resource path from the plugin, or the switch
                // stops before any voice parameters are set.
                if (TextUtils.isEmpty(tempPath)) {
                    return false;
                }
                mTts.setParameter(mTts.getResourceTTS_RES_PATH(), tempPath);

                mIsOnlineSpeaker = false;
            }
            // These parameters are set for both modes, right before the voice name whose result is
            // returned.
            mTts.setParameter("voice_id", findVoice.speakerId);
            mTts.setParameter("ent", findVoice.speakerEnt);
            mTts.setParameter("request_audio_focus", "0");
            if (mListener != null) {
                mListener.notifyVoiceChange();
            }
            return mTts.setParameter(
                    mTts.getSpeechConstantVOICE_NAME(),
                    findVoice.mName);
        } catch (Exception e) {
            Logger.e(TAG, "setVoice error=" + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean setVoice(TtsVoice voice) {
        if (mTts == null)
            return false;
        if (voice.mTtsPlatformType == 1) {
            setVoiceReal(voice);
            TtsFacade.myFacade().pause();
            TtsFacade.myFacade().repeat();
            return true;
        }
        return false;
    }

    /**
     * Voice resources are looked up by speaker name under the tts_voices directory inside
     * AppConstants.ROOT_PATH.
     */
    private String getResourcePath(final String speakerName) {
        return mTts.getResourcePath(AppConstants.ROOT_PATH
                + "/tts_voices/", speakerName);
    }

    /**
     * Maps a speaker's display name to a stat code from 3 to 19 for event_D28. Names not in the
     * chain give -1.
     */
    private int getOrigin(String mShowName) {
        int origin = -1;
        if ("郭嘉".equals(mShowName))
            origin = 3;
        else if ("风清扬".equals(mShowName))
            origin = 4;
        else if ("小鲜肉".equals(mShowName))
            origin = 5;
        else if ("东方教主".equals(mShowName))
            origin = 6;
        else if ("王老师".equals(mShowName))
            origin = 7;
        else if ("小萝莉".equals(mShowName))
            origin = 8;
        else if ("男主播".equals(mShowName))
            origin = 9;
        else if ("邻家姐姐".equals(mShowName))
            origin = 10;
        else if ("女汉子".equals(mShowName))
            origin = 11;
        else if ("傻根".equals(mShowName))
            origin = 12;
        else if ("涵涵".equals(mShowName))
            origin = 13;
        else if ("辣妹子".equals(mShowName))
            origin = 14;
        else if ("佳宜".equals(mShowName))
            origin = 15;
        else if ("港姐".equals(mShowName))
            origin = 16;
        else if ("希拉里".equals(mShowName))
            origin = 17;
        if ("嘉嘉老师".equals(mShowName))
            origin = 18;
        else if ("方茴".equals(mShowName))
            origin = 19;
        return origin;
    }

    /**
     * Asks whether to use mobile data for an online speaker. An Application context is swapped for
     * the top activity, because a dialog needs an activity. With no usable activity the player
     * falls back to the default speaker and replays the sentence.
     */
    private void showMobileDataTipDialog() {
        try {
            Context mMobileCon = mContext;

            if (mMobileCon instanceof Application) {
                mMobileCon = ReaderApplication.getInstance().getTopAct();
            }
            if (mMobileCon == null
                    || (mMobileCon instanceof Activity && ((Activity) mMobileCon)
                    .isFinishing())) {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getString(R.string.a6o), 0).show();
                AppConfigTimestamp.TtsSettings.setSpeakerName(ReaderApplication.getApplicationImp(), "xiaohou");
                setVoiceReal(new TtsVoice(AppConfigTimestamp.TtsSettings
                        .getSpeakerName(mMobileCon), 1));
                repeat();
                return;
            }

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            final Context finalMMobileCon = mMobileCon;
            // The dialog cannot be cancelled, so the user must choose a button, and both buttons
            // end in repeat.
            mDialog = new AlertDialog.Builder(mMobileCon).setIcon(R.drawable.am)
                    .setTitle(R.string.nf).setCancelable(false)
                    .setMessage(ReaderApplication.getApplicationImp().getString(R.string.a6o))
                    .setPositiveButton(
                            ReaderApplication.getApplicationImp()
                                    .getString(R.string.a6j),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Setting the flag before setVoiceReal lets the cloud branch
                                    // pass its Wi-Fi-or-confirmed check this time.
                                    mHasIgnorMobileData = true;
                                    TtsVoice voice = new TtsVoice(AppConfigTimestamp.TtsSettings.getSpeakerName(finalMMobileCon), 1);
                                    setVoiceReal(voice);
                                    repeat();
                                    EventTrackAgent.trackDialogButtonClick(dialog, which);

                                }
                            })
                    .setNegativeButton(ReaderApplication.getApplicationImp().getString(R.string.a6m), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining saves and applies the fallback speaker, so the sentence is
                            // replayed without the online voice.
                            AppConfigTimestamp.TtsSettings.setSpeakerName(ReaderApplication.getApplicationImp(), "xiaohou");
                            TtsVoice voice = new TtsVoice(AppConfigTimestamp.TtsSettings.getSpeakerName(ReaderApplication.getApplicationImp()), 1);
                            setVoiceReal(voice);
                            repeat();
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    }).create();
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getEngineTag() {
        // Same tag that setVoiceReal passes to the voice list manager, so isSupportVoice and
        // setVoiceReal read the same list.
        return "xunfei";
    }

    @Override
    public int getEngineType() {
        return 1;
    }

    /**
     * Shown after the network retries run out. It uses the same context resolution as the
     * mobile-data dialog but has a single button that switches to the fallback speaker and
     * replays. It is not stored in mDialog.
     */
    private void showNoNetWorkTipDialog() {
        Context context = mContext;

        if (context instanceof Application) {
            context = ReaderApplication.getInstance().getTopAct();
        }
        if (context == null
                || (context instanceof Activity && ((Activity) context)
                .isFinishing())) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getString(R.string.a6l), 0).show();
            AppConfigTimestamp.TtsSettings.setSpeakerName(ReaderApplication.getApplicationImp(), "xiaohou");
            setVoiceReal(new TtsVoice(AppConfigTimestamp.TtsSettings
                    .getSpeakerName(ReaderApplication.getApplicationImp())
                    , 1));
            repeat();
        } else {
            new AlertDialog.Builder(context).setIcon(R.drawable.am)
                    .setTitle(R.string.nf).setCancelable(false)
                    .setMessage(ReaderApplication.getApplicationImp().getString(R.string.a6l))
                    .setPositiveButton(ReaderApplication.getApplicationImp().getString(R.string.a6m), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppConfigTimestamp.TtsSettings.setSpeakerName(ReaderApplication.getApplicationImp(), "xiaohou");
                            TtsVoice voice = new TtsVoice(AppConfigTimestamp.TtsSettings.getSpeakerName(ReaderApplication.getApplicationImp()), 1);
                            setVoiceReal(voice);
                            repeat();
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    }).create().show();
        }
    }

    @Override
    protected boolean needPreload() {
        return true;
    }
}
