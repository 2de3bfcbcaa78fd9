/*
 * init must run before start, because init is where both requesters get this object as their
 * listener. convert picks a requester from the shared mode, records that mode under the sentence's
 * sequence, and the success or failure callback removes the entry again. The recorded mode picks
 * the content type: "pcm" for offline and "mp3" for online. release sets a flag that stops later
 * results from reaching the listener.
 */
package com.qq.reader.wxtts.libinterface.tencentcloudtts;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.com.yuewen.TLog;
import com.qq.reader.wxtts.libinterface.OnGetTtsDataListener;
import com.qq.reader.wxtts.libinterface.TtsLibInterface;
import com.qq.reader.wxtts.libinterface.tencentcloudtts.offline.YwTtsOfflineRequest;
import com.qq.reader.wxtts.libinterface.tencentcloudtts.online.YwTtsVoiceRequest;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.sdk.InitParams;
import com.qq.reader.wxtts.sdk.YWVoiceType;

/**
 * Routes each sentence to the online or offline requester and relays their results to one
 * OnGetTtsDataListener, tagged with the mode each sentence was sent with.
 */
public class YwTtsRequester implements TtsLibInterface, OnRequestListener {

    private final TtsVoiceRequest onlineRequest = new YwTtsVoiceRequest();
    private final TtsVoiceRequest offlineRequest = new YwTtsOfflineRequest();
    private OnGetTtsDataListener listener;
    // 0: online, 1: offline
    private int mode = 0;
    /**
     * Set by release and cleared by init; while it is true, no result is passed to the listener.
     */
    private boolean released;
    // Mode each pending sentence was sent with, keyed by sequence.
    private final Map<Integer, Integer> requestModes = new ConcurrentHashMap<>();

    @Override
    public void start() {
        onlineRequest.start();
        offlineRequest.start();
    }

    @Override
    public int convert(Sentence sentence, boolean useOffline) {
        if (sentence==null){
            return -1;
        }
        int voiceType = sentence.getVoiceType();
        // A voice type of 0 is replaced with -100 before the negative-type check, so a sentence
        // with no voice type is checked as that type.
        if (voiceType == 0) {
            voiceType = -100;
        }
        // A type YWVoiceType reports as negative switches the shared mode to offline, and the mode
        // stays offline for later sentences until setMode changes it.
        if (YWVoiceType.isNegativeVoiceType(voiceType)) {
            mode = 1;
        }

        // Stored before the request is sent so that a callback arriving during request still finds
        // it; a repeated sequence overwrites the earlier entry.
        requestModes.put(sentence.getSequence(), mode);
        if (mode == 0) {
            onlineRequest.request(sentence);
        } else {
            offlineRequest.request(sentence);
        }
        TLog.info("ttsConvertRequest mCurMode:" + mode + " content:" + sentence.getContent() + " id " + sentence.getSequence() + " voiceType" + sentence.getVoiceType() + " netMode=" + mode);
        // The sequence serves as the request id; -1 is returned only for a null sentence.
        return sentence.getSequence();
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setListener(OnGetTtsDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRequestSuccess(Sentence sentence, byte[] data) {
        if (sentence == null) {
            return;
        }
        TLog.info("onRequestSuccess" + sentence.getSequence() + " voiceModule " + getModel()+" data:"+(data!=null?data.length:"null"));
        // Removing the entry stops the map from growing; if there is none, for example for an
        // unknown sequence, the current mode is used instead.
        Integer sentMode = requestModes.remove(sentence.getSequence());
        int dataMode = sentMode != null ? sentMode : mode;
        // The entry is removed even after release, so late callbacks still clean up the map.
        if (released) {
            return;
        }
        if (listener != null) {
            if (released) {
                return;
            }
            // The content type follows the mode when the request was sent.
            listener.onTtsData(0, sentence, data, dataMode == 1 ? "pcm" : "mp3");
        }
    }

    @Override
    public void init(Context context, InitParams params) {
        // Clearing the flag lets the same instance be used again after release.
        released = false;
        onlineRequest.init(context, params);
        onlineRequest.setRequestListener(this);
        offlineRequest.init(context, params);
        offlineRequest.setRequestListener(this);
    }

    @Override
    public void onRequestFailure(Sentence sentence, int errorcode) {
        // sentence may be null; it is only logged, and the listener is still told of the failure
        // with a null sentence.
        TLog.error("onRequestFailure" + sentence + " voiceModule " + getModel() + " errorcode:" + errorcode);
        if (sentence != null) {
            requestModes.remove(sentence.getSequence());
        }

        if (listener != null) {
            if (released) {
                return;
            }
            // A failure passes the requester's error code as the status, with no audio and an
            // empty content type.
            listener.onTtsData(errorcode, sentence, null, "");
        }
    }

    @Override
    public int getModel() {
        return mode;
    }

    @Override
    public void release() {
        released = true;
        onlineRequest.release();
        offlineRequest.release();
    }

}
