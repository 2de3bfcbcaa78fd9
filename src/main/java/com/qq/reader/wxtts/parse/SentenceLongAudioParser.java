/*
 * Turns a whole chapter into one long-audio Sentence by asking a server to synthesize the chapter
 * and return an audio URL, audio format details and per-paragraph time points. The text is first
 * cut into paragraphs at line breaks. The request is then signed with HMAC-SHA1 over book,
 * chapter, timestamp and voice type, and posted with a callback. On response code zero the
 * callback builds a parent Sentence that carries the URL, attaches paragraph children with merged
 * start and end times, and delivers it through onSplit and then onComplete. Any other code, a
 * parsing exception or a network error goes to onFail instead.
 */
package com.qq.reader.wxtts.parse;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.com.yuewen.TLog;
import com.com.yuewen.TtsLogReport;
import com.qq.reader.wxtts.log.RdmEvent;
import com.qq.reader.wxtts.request.net.IHttpClient;
import com.qq.reader.wxtts.request.net.NetTask;
import com.qq.reader.wxtts.request.net.YwHttpClient;
import com.qq.reader.wxtts.sdk.CommonReqPara;
import com.qq.reader.wxtts.util.ServerUrl;
import com.qq.reader.wxtts.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SentenceLongAudioParser implements SentenceProducer {

    /**
     * Static, so every parser instance and every chapter draws sequence numbers from this one
     * counter.
     */
    private static final AtomicInteger idGenerator = new AtomicInteger(1);
    /**
     * Matches CRLF or a lone LF. A lone CR is not treated as a paragraph break.
     */
    Pattern lineBreakPattern = Pattern.compile("\\r\\n|\\n");

    @Override
    public void split(@Nullable String text, int startIndex, String bookId, String chapterId, @Nullable Context context, CommonReqPara commonReqPara, final int voiceType, final SentenceSplitListener listener) {

        TLog.log("long start split sentence ");

        try {
            // 按换行切割段落
            List<ParaInfo> paraInfos = new ArrayList<>();
            // Paragraph offsets are worked out before the request, so the callback can map the
            // server's para indexes onto them by position.
            if (!TextUtils.isEmpty(text)) {

                Matcher matcher = lineBreakPattern.matcher(text);
                int lastPos = 0;
                int currentPos = 0;

                StringBuilder sb = new StringBuilder(text);
                // Each paragraph keeps its trailing line break, so paragraphs cover the text with
                // no gaps. For "ab\ncd" the first paragraph is [0,3) "ab\n" and the last is [3,5)
                // "cd". An empty line becomes its own paragraph.
                while (matcher.find()) {
                    ParaInfo paraInfo = new ParaInfo();
                    paraInfo.end = matcher.end();
                    lastPos = paraInfo.end;
                    paraInfo.start = currentPos;
                    paraInfo.text = sb.substring(paraInfo.start, paraInfo.end);
                    paraInfos.add(paraInfo);
                    currentPos = paraInfo.end;
                }
                // 最后一段
                if (lastPos < sb.length()) {
                    ParaInfo paraInfo = new ParaInfo();
                    paraInfo.end = sb.length();
                    paraInfo.start = lastPos;
                    paraInfo.text = sb.substring(lastPos, paraInfo.end);
                    paraInfos.add(paraInfo);
                }
            }

            // Kept in milliseconds for the latency report in the callback. The request itself uses
            // whole seconds.
            final long nowMillis = System.currentTimeMillis();
            long ts = nowMillis / 1000;


            // Keys are in alphabetical order. The same seconds value ts is sent in the query, so
            // the signed string and the query stay in step.
            String signStr = "bid=" + bookId + "&cid=" + chapterId + "&timestamp=" + ts + "&type=" + voiceType;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bid", bookId);
            jsonObject.put("cid", chapterId);
            jsonObject.put("type", voiceType);

            YwHttpClient ywHttpClient = new YwHttpClient();


            // The HMAC key is commonReqPara.channel, and the hex digest goes out as the sign query
            // parameter.
            String sign = Utils.hmacSha1Hex(signStr, commonReqPara.channel);
            ywHttpClient.post(ServerUrl.baseUrl + "/audioTts/chapter2Audio?appId=" + commonReqPara.phoneModelParam + "&areaId=" + commonReqPara.clientVersionParam + "&ts=" + ts + "&sign=" + sign,
                    jsonObject.toString(), commonReqPara.toParamMap(), new IHttpClient.Callback<String>() {
                        @Override
                        public void onResponse(NetTask node, String response) {
                            // Reported as a success for every response before the code is checked.
                            // A non-zero code therefore produces this report and a second, failing
                            // report below.
                            if (TtsLogReport.getInstance().isEnabled()) {
                                TtsLogReport.getInstance().report(RdmEvent.multiSpeakerSplitEvent, "", System.currentTimeMillis() - nowMillis, TtsLogReport.paramsBuilder().setVoiceType(voiceType).build(), true, 10);
                            }
                            try {
                                // Null text gives a parent length of 1. Empty text gives 0.
                                int length = text != null ? text.length() : 1;
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("code");
                                if (code == 0) {
                                    TLog.log("get long audio url code = 0");
                                    // The parent always starts at index 0 and spans the full text,
                                    // whatever startIndex was passed to split.
                                    Sentence sentence = new Sentence(idGenerator.getAndDecrement(), 0,
                                            length, text, bookId, chapterId);
                                    String message = jsonObject.optString("message");
                                    JSONObject jsonData = jsonObject.optJSONObject("data");
                                    // A missing data object throws here, inside this try, and so
                                    // ends in onFail.
                                    String url = jsonData.optString("audioUrl");
                                    sentence.setAudioUrl(url);
                                    sentence.setVoiceType(voiceType);
                                    // For null or empty text the parent carries only the URL and
                                    // voice type, with no time info and no children.
                                    if (!TextUtils.isEmpty(text)) {
                                        // 句子拆分并获取时间戳
                                        int subState = jsonData.optInt("subState");
                                        // audioInfo arrives as a JSON string nested inside data,
                                        // so it is parsed a second time.
                                        String audioInfo = jsonData.optString("audioInfo");
                                        JSONObject audioInfoObj = new JSONObject(audioInfo);
                                        SentenceTimeInfo.DataInfo dataInfo = new SentenceTimeInfo.DataInfo();
                                        dataInfo.subState = subState;
                                        dataInfo.audioSize = audioInfoObj.optLong("audio_size");
                                        dataInfo.audioLength = audioInfoObj.optInt("audio_length");
                                        dataInfo.channelCount = audioInfoObj.optInt("audio_channel_count");
                                        dataInfo.sampleRate = audioInfoObj.optInt("audio_sample_rate");
                                        // The width is given in bytes and stored in bits: 2
                                        // becomes 16.
                                        dataInfo.sampleBits = audioInfoObj.optInt("audio_sample_width") * 8;

                                        int audioBitRate = 0;
                                        String bitRateStr = audioInfoObj.optString("audio_bit_rate").toLowerCase();
                                        // 码率可能带k后缀，需转换为整数
                                        if (bitRateStr.endsWith("k")) {
                                            String newBr = bitRateStr.replace("k", "000");
                                            audioBitRate = Integer.parseInt(newBr);
                                        } else {
                                            audioBitRate = Integer.parseInt(bitRateStr);
                                        }
                                        dataInfo.bitRate = audioBitRate;

                                        JSONArray timePoint = jsonData.optJSONArray("timePoint");
                                        List<Sentence> children = new ArrayList<>();

                                        SentenceTimeInfo timeInfo1 = null;

                                        // 遍历合并时间戳
                                        int len2 = timePoint.length();
                                        // Several time points can share one para index. They merge
                                        // into one span from the earliest start to the latest end:
                                        // points (0, 800, para 0) and (800, 1500, para 0) give
                                        // paragraph 0 the span 0 to 1500. A missing timePoint
                                        // array throws before this and ends in onFail.
                                        Map<Integer, SentenceTimeInfo> mergedTimePoint = new HashMap<>();
                                        for (int j = 0; j < len2; j++) {
                                            JSONObject o = timePoint.getJSONObject(j);
                                            int start = o.optInt("start_time");
                                            int endTime = o.optInt("end_time");
                                            int para = o.optInt("para");
                                            timeInfo1 = mergedTimePoint.get(para);
                                            if (timeInfo1 == null) {
                                                timeInfo1 = new SentenceTimeInfo();
                                                // Every merged span refers to the same DataInfo
                                                // instance.
                                                timeInfo1.setDataInfo(dataInfo);
                                                timeInfo1.setStartTime(start);
                                                timeInfo1.setEndTime(endTime);
                                                timeInfo1.setPara(para);
                                                mergedTimePoint.put(para, timeInfo1);
                                            } else {
                                                int startTime = Math.min(start, timeInfo1.getStartTime());
                                                timeInfo1.setStartTime(startTime);
                                                timeInfo1.setEndTime(Math.max(endTime, timeInfo1.getEndTime()));
                                            }
                                        }


                                        // Paragraph i takes the span merged under para i. The loop
                                        // stops at the first paragraph with no span, so later
                                        // paragraphs get no child even if higher para values
                                        // exist.
                                        for (int i = 0; i < paraInfos.size(); i++) {
                                            ParaInfo paraInfo = paraInfos.get(i);
                                            // Length counts the untrimmed paragraph including its
                                            // line break, while the constructor trims the stored
                                            // content.
                                            Sentence child = new Sentence((idGenerator.getAndIncrement()), paraInfo.start,
                                                    paraInfo.text != null ? paraInfo.text.length() : 0, paraInfo.text, bookId, chapterId);

                                            timeInfo1 = mergedTimePoint.get(i);
                                            if (timeInfo1 == null) {
                                                break;
                                            }
                                            child.setTimeInfo(timeInfo1);
                                            children.add(child);
                                        }
                                        // The parent's span runs from 0 to the last child's end.
                                        // With no children, the end stays at its default of 0.
                                        SentenceTimeInfo timeInfo = new SentenceTimeInfo();
                                        timeInfo.setStartTime(0);
                                        if (children.size() > 0) {
                                            timeInfo.setEndTime(children.get(children.size() -1).getTimeInfo().getEndTime());
                                        }
                                        timeInfo.setDataInfo(dataInfo);
                                        sentence.setTimeInfo(timeInfo);
                                        sentence.setChildren(children);
                                    }

                                    // Both calls run inside the try, so an exception thrown by the
                                    // listener itself lands in the catch and also triggers onFail.
                                    listener.onSplit(Collections.singletonList(sentence));
                                    listener.onComplete();
                                } else {
                                    TLog.log("get long audio url code = " + code);
                                    // The numeric response code is passed as the error string.
                                    listener.onFail(String.valueOf(code));
                                    if (TtsLogReport.getInstance().isEnabled()) {
                                        TtsLogReport.getInstance().report(RdmEvent.multiSpeakerSplitEvent, "" + code, 0L, TtsLogReport.paramsBuilder().setVoiceType(voiceType).build(), false, 10);
                                    }
                                }
                            } catch (Exception je) {
                                je.printStackTrace();
                                TLog.log("get long audio url exception");
                                listener.onFail(je.getMessage());
                                if (TtsLogReport.getInstance().isEnabled()) {
                                    TtsLogReport.getInstance().report(RdmEvent.multiSpeakerSplitEvent, je.getMessage(), 0L, TtsLogReport.paramsBuilder().setVoiceType(voiceType).build(), false, 10);
                                }
                            }

                        }

                        // Transport failures only call onFail. No telemetry is reported for them.
                        @Override
                        public void onError(String errorMsg) {
                            listener.onFail(errorMsg);
                        }
                    });
        } catch (Exception e) {
            // When building the request throws, the error is logged and reported to the listener.
            TLog.error("long audio parser exception");
            e.printStackTrace();
            listener.onFail(e.getMessage());
        }
        // Logged right after the request is posted, before any response has arrived.
        TLog.log("long end split sentence ");

    }
    /**
     * Half-open range [start, end) of one paragraph in the source text, including its trailing
     * line break.
     */
    private static class ParaInfo {
        String text;
        int start;
        int end;
    }

}
