/*
 * Turns one sentence into PCM audio through a server round trip. init builds fixed request
 * parameters, a signing key and a base URL, so it must run before request. request posts the
 * sentence as JSON with an HMAC-SHA1 signature and tracks the pending NetTask. On a response,
 * handleResponse parses an audio URL, downloads and decodes the MP3 bytes, and tells the listener
 * whether it succeeded or failed. The callbacks share the tasks list, locked on itself, plus the
 * released flag and the listener; release clears these so late callbacks stop reporting, and start
 * and release both cancel every tracked task.
 */
package com.qq.reader.wxtts.libinterface.tencentcloudtts.online;

import android.content.Context;
import android.os.SystemClock;

import com.com.yuewen.TLog;
import com.com.yuewen.TtsLogReport;
import com.qq.reader.wxtts.libinterface.tencentcloudtts.OnRequestListener;
import com.qq.reader.wxtts.libinterface.tencentcloudtts.TtsVoiceRequest;
import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.log.RdmEvent;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.play.decode.MediaCodecMp3Decoder;
import com.qq.reader.wxtts.request.net.IHttpClient;
import com.qq.reader.wxtts.request.net.NetTask;
import com.qq.reader.wxtts.request.net.YwHttpClient;
import com.qq.reader.wxtts.sdk.InitParams;
import com.qq.reader.wxtts.util.ServerUrl;
import com.qq.reader.wxtts.util.Utils;
import com.qq.reader.wxtts.util.TripleDesCipher;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线合成的http请求：请求音频地址，下载并解码为pcm数据
 */
public class YwTtsVoiceRequest implements TtsVoiceRequest {
    /**
     * Kept from init; handleResponse reads its app key to build the decoder's temp path.
     */
    private InitParams params;
    /**
     * 签名信息的key
     */
    private String signKey;
    /**
     * 服务器请求地址
     */
    private String requestUrl;
    //随请求发送的参数
    private final Map<String, String> requestParams = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Network tasks still in flight. request adds each one after post returns, and the finishing
     * callback removes it, so start can cancel whatever is still pending.
     */
    private final List<NetTask> tasks = Collections.synchronizedList(new ArrayList<NetTask>());
    private final YwHttpClient httpClient = new YwHttpClient();

    /**
     * Callbacks copy this into a local before checking it, so a release that nulls it between the
     * check and the call does not cause a null dereference.
     */
    private OnRequestListener listener;
    /**
     * Set by release and reset by init; every listener notification checks it first.
     */
    private boolean released;

    @Override
    public void init(Context context, final InitParams params) {
        this.params = params;
        released = false;
        // Drops parameters and task references from any earlier init so a re-init starts from an
        // empty state.
        requestParams.clear();
        tasks.clear();

        // Each identifier is 3DES-encrypted and then URL-encoded. If encoding throws, the
        // remaining puts in this block are skipped, but the device and version parameters below
        // are still added.
        try {
            requestParams.put("yk", URLEncoder.encode(TripleDesCipher.encrypt(params.getUserId()), "utf-8"));
            requestParams.put("ygd", URLEncoder.encode(TripleDesCipher.encrypt(params.getGuid()), "utf-8"));
            requestParams.put("ywd", URLEncoder.encode(TripleDesCipher.encrypt(params.getDeviceId()), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        requestParams.put("phoneModel", DeviceInfoMonitor.getModel());
        requestParams.put("clientVersion", params.getSdkChannel());
        requestParams.put("ttsVersion", "2.1.8.1");
        requestParams.put("apiVersion", "5");

        // The channel value is the HMAC key for every request signature.
        signKey = params.getChannel();
        // The base URL already carries a query string, so request appends sign and ts with "&".
        requestUrl = ServerUrl.baseUrl + "/tts/text2audio?appId=" + params.getPhoneModel() + "&areaId=" + params.getClientVersion();
    }

    @Override
    public void request(final Sentence sentence) {
        // Copied into finals so the anonymous callback can use them after this method returns.
        final int sequence = sentence.getSequence();
        final int voiceType = sentence.getVoiceType();
        String content = sentence.getContent();
        String bookId = sentence.getBookId();
        String chapterId = sentence.getChapterId();

        TLog.info("在线 online requestVoice ID=" + sequence + " voiceModule " + voiceType + " content:" + content);
        final long startTime = SystemClock.elapsedRealtime();

        // If a put throws, the partly filled object is still sent. String.valueOf turns a null
        // field into the text "null".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", String.valueOf(content));
            jsonObject.put("voiceType", String.valueOf(voiceType));
            jsonObject.put("speed", "1");
            jsonObject.put("bid", String.valueOf(bookId));
            jsonObject.put("cid", String.valueOf(chapterId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Seconds since the epoch. The signed string is fixed as text, timestamp, voiceType, e.g.
        // "text=Hi&timestamp=100&voiceType=3", while the URL carries the time as ts.
        long ts = System.currentTimeMillis() / 1000;
        String sign = Utils.hmacSha1Hex("text=" + content + "&timestamp=" + ts + "&voiceType=" + voiceType, signKey);
        final String url = requestUrl + "&sign=" + sign + "&ts=" + ts;

        TLog.info("start request id=" + sequence);
        // Single-element arrays let the callbacks, which may run before post returns, share the
        // task reference and a finished flag with this method. onError has no task argument, so it
        // relies on taskRef.
        final NetTask[] taskRef = new NetTask[1];
        final boolean[] finished = new boolean[1];
        NetTask task = httpClient.post(url, jsonObject.toString(), requestParams,
                new IHttpClient.Callback<String>() {
                    @Override
                    public void onResponse(NetTask task, String response) {
                        // Download and decode run on this callback thread before the task is
                        // marked finished.
                        handleResponse(task, response, startTime, sequence, voiceType, sentence);
                        synchronized (tasks) {
                            finished[0] = true;
                            tasks.remove(task);
                        }
                    }

                    @Override
                    public void onError(String e) {
                        synchronized (tasks) {
                            finished[0] = true;
                            // taskRef is still null if the error fires inside post; finished then
                            // stops request from adding the task afterwards.
                            if (taskRef[0] != null) {
                                tasks.remove(taskRef[0]);
                            }
                        }
                        OnRequestListener listener = YwTtsVoiceRequest.this.listener;
                        TLog.info("在线 requestVoice ID=" + sequence + " onFailure  " +
                                "mOnRequestListener=" + listener);
                        if (listener != null && !released) {
                            // Network errors reach the listener as code 1, separate from the
                            // server codes that handleResponse passes on.
                            listener.onRequestFailure(sentence, 1);
                        }

                        // Reports the time since the request started as a failed URL event.
                        if (TtsLogReport.getInstance().isEnabled()) {
                            TtsLogReport.getInstance().reportEvent(RdmEvent.reqUrlEvent,
                                    e, SystemClock.elapsedRealtime() - startTime, TtsLogReport.newExtra().setVoiceType(voiceType).build(),
                                    false, 10);
                            TtsLogReport.getInstance().reportFailure(RdmEvent.reqUrlEvent, e);
                        }
                    }
                });
        TLog.info("start request id=" + sequence + " task=" + task);
        // Both callbacks and this block hold the tasks lock. A task that already finished is never
        // added, and one that is added will see taskRef set when its callback removes it.
        synchronized (tasks) {
            taskRef[0] = task;
            if (task != null && !finished[0]) {
                tasks.add(task);
            }
        }
    }

    @Override
    public void setRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        Log.debug("voiceReq", "release");
        // Set before the listener is cleared and tasks are cancelled, so callbacks running at the
        // same time skip notifying.
        released = true;
        listener = null;
        // Reuses start to cancel and clear every tracked task.
        start();
    }

    @Override
    public void start() {
        // Despite its name, start cancels every tracked task and empties the list. A throw from
        // cancel is printed and ends the loop before clear runs.
        try {
            synchronized (tasks) {
                for (NetTask task : tasks) {
                    task.cancel();
                }
                tasks.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.debug("voiceReq", "cancel all task");
    }

    private void handleResponse(NetTask task, String response,
                                long startTime, int sequence, final int voiceType, Sentence sentence) {
        // The HTTP call itself answered, so the URL request is reported as a success whatever the
        // body holds.
        if (TtsLogReport.getInstance().isEnabled()) {
            TtsLogReport.getInstance().reportEvent(RdmEvent.reqUrlEvent,
                    "", SystemClock.elapsedRealtime() - startTime, TtsLogReport.newExtra().setVoiceType(voiceType).build(), true,
                    10);
        }
        TLog.info("在线 requestVoice ID=" + sequence + " onResponse " + response + " voiceModel=" + voiceType
                + " 请求自有服务器耗时: " + (SystemClock.elapsedRealtime() - startTime));
        OnRequestListener listener = this.listener;
        // With no listener there is nobody to deliver to; returning here also skips the finally
        // block, so no failure is reported.
        if (listener == null) {
            return;
        }
        // success becomes true only after the listener receives PCM. code stays 0 if parsing fails
        // before getInt, so such failures are reported with 0.
        boolean success = false;
        int code = 0;
        long loadm4a = SystemClock.elapsedRealtime();
        try {
            JSONObject json = new JSONObject(response);
            code = json.getInt("code");
            // do-while(false) lets break jump to the finally block. A non-zero code skips the
            // body, leaving success false, so the server's code is reported.
            do {
                if (code == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        break;
                    }
                    String url = data.optString("audioUrl");
                    // 下载音频数据
                    TLog.info("requestVoice ID=" + sequence + " url" + url + " mOnRequestListener=" + listener);

                    try {
                        // The URL is stored on the sentence before the blocking download, so it
                        // stays set even if the download fails.
                        sentence.setAudioUrl(url);
                        byte[] audioData = httpClient.downloadBytes(url);

                        if (audioData != null && TtsLogReport.getInstance().isEnabled()) {
                            TtsLogReport.getInstance().reportEvent(RdmEvent.loadMp3Event,
                                    "", SystemClock.elapsedRealtime() - loadm4a, TtsLogReport.newExtra().setVoiceType(voiceType).build(), true,
                                    10);
                        }

                        long decodeM4aStartTime = SystemClock.elapsedRealtime();

                        byte[] pcmData = null;
                        try {
                            // Decoding failures are caught here and leave pcmData null, which the
                            // finally block turns into a failure report.
                            pcmData = new MediaCodecMp3Decoder().decodeMp3(params.getAppKey() + "/temp", audioData);
                            if (TtsLogReport.getInstance().isEnabled()) {
                                TtsLogReport.getInstance().reportEvent(RdmEvent.playDecodeEvent,
                                        "", SystemClock.elapsedRealtime() - decodeM4aStartTime, TtsLogReport.newExtra().setVoiceType(voiceType).build(), true,
                                        10);
                            }

                        } catch (Exception e) {
                            TLog.error("decode short sentence error " + e.getMessage());
                            e.printStackTrace();

                            if (TtsLogReport.getInstance().isEnabled()) {
                                TtsLogReport.getInstance().reportEvent(RdmEvent.playDecodeEvent,
                                        e.getMessage(), SystemClock.elapsedRealtime() - decodeM4aStartTime, TtsLogReport.newExtra().setVoiceType(voiceType).build(), false,
                                        10);
                            }
                        }

                        if (pcmData != null) {
                            // After release the decoded data is discarded; the finally block also
                            // stays silent because released is true.
                            if (!released) {
                                success = true;
                                listener.onRequestSuccess(sentence, pcmData);
                            }
                        }

                        // The task is also removed again by onResponse once this method returns.
                        synchronized (this) {
                            tasks.remove(task);
                        }

                    } catch (Exception e) {
                        // Download and other errors only log here; success stays false and code is
                        // 0, so the finally block reports failure with code 0.
                        TLog.error("request short sentence error " + e.getMessage());
                        e.printStackTrace();
                    }

                    break;
                }
            } while (false);
        } catch (JSONException e) {
            e.printStackTrace();
            TLog.error("request short sentence json error " + e.getMessage());
        } finally {
            // One failure path for bad JSON, a non-zero code, missing data, and download or decode
            // errors. For example, the body {"code":3} leads to onRequestFailure(sentence, 3),
            // timed from loadm4a.
            if (!success && !released) {
                listener.onRequestFailure(sentence, code);
                TLog.info("在线 requestVoice ID=" + sequence + " onFailure  " +
                        "mOnRequestListener=" + listener + " code = " + code);
                if (TtsLogReport.getInstance().isEnabled()) {
                    TtsLogReport.getInstance().reportEvent(RdmEvent.loadMp3Event, String.valueOf(code),
                            SystemClock.elapsedRealtime() - loadm4a, TtsLogReport.newExtra().setVoiceType(voiceType).build(),
                            false,
                            10);
                    TtsLogReport.getInstance().reportFailure(RdmEvent.loadMp3Event, code + " " + response);
                }
            }
        }

        // Logs the total time since the request began for every outcome except the early return
        // when there is no listener.
        TLog.info("requestVoice ID=" + sequence + ""
                + " onResponse "
                + response
                + " mOnRequestListener=" + listener + " 请求数据彻底完成耗时: " + (SystemClock.elapsedRealtime() - startTime));
    }
}
