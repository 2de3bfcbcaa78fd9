/*
 * Holds the event names used as keys when reporting TTS telemetry. They cover online and offline
 * user playback, audio URL requests, MP3 loading, offline synthesis, init and first-speak timing,
 * downgrade, playback and decode errors, and play delay. A further group of multi-speaker events
 * covers splitting, preloading, download, decode and playback. For example, the long-audio parser
 * reports multiSpeakerSplitEvent with the elapsed milliseconds on every response, and with the
 * error code or exception message on failure.
 */
package com.qq.reader.wxtts.log;

/**
 * The fields are public, static and not final, so any code can reassign a name at runtime, and
 * every later report then uses the new string.
 */
public class RdmEvent {

    /**
     * 有声云——在线播放用户事件
     */
    public static String playUserOnlineEvent = "ywtts_play_user_online";
    /**
     * 有声云——离线播放用户事件
     */
    public static String playUserOfflineEvent = "ywtts_play_user_offline";

    /**
     * 请求语音地址
     */
    public static String reqUrlEvent = "tctts_event_req_url";
    /**
     * 加载语音文件
     */
    public static String loadMp3Event = "tctts_event_load_mp3";
    /**
     * 离线语音合成
     */
    public static String offlineSynEvent = "tctts_event_offline_syn";
    /**
     * 播放在线合成的语音
     */
    public static String playOnlineVoiceEvent = "ywtts_event_play_online_voice";
    /**
     * sdk初始化耗时
     */
    public static String initCostEvent = "tctts_event_init_cost";
    /**
     * 首次朗读总耗时
     */
    public static String firstSpeakCostEvent = "tctts_event_first_speak_cost";
    /**
     * 降级事件
     */
    public static String downgradeEvent = "tctts_event_downgrade";

    /**
     * 播放音频出错 event
     */
    public static String playOnlineErrorEvent = "ywtts_play_online_error";

    /**
     * 播放离线音频出错 event
     */
    public static String playOfflineErrorEvent = "ywtts_play_offline_error";

    /**
     * 有声云——音频解码 event
     */
    public static String playDecodeEvent = "ywtts_play_decode";

    /**
     * 播放延迟上报 event
     */
    public static String playDelayEvent = "tctts_event_playDelay";

    /**
     * 多音色合成——音频分句
     */
    public static String multiSpeakerSplitEvent = "ywtts_multi_speaker_split";

    /**
     * 多音色合成——首次播放耗时
     */
    public static String multiFirstSpeakCostEvent = "ywtts_event_multi_first_speak_cost";

    /**
     * 多音色合成——音频预加载数量 event
     */
    public static String multiSpeakerPreloadCountEvent = "ywtts_multi_speaker_preload_count";

    /**
     * 多音色合成——音频预加载耗时 event
     */
    public static String multiSpeakerPreloadCostEvent = "ywtts_multi_speaker_preload_cost";

    /**
     * 多音色合成——音频播放
     */
    public static String multiPlayEvent = "ywtts_multi_play";

    /**
     * 多音色合成——音频播放出错 event
     */
    public static String multiPlayErrorEvent = "ywtts_multi_play_error";

    /**
     * 多音色合成——音频解码 event
     */
    public static String multiDecodeEvent = "ywtts_multi_decode";

    /**
     * 多音色合成——音频下载 event
     */
    public static String multiSpeakerDownloadMp3Event = "ywtts_multi_speaker_download_mp3_v2";

    /**
     * 多音色合成——用户播放事件
     */
    public static String multiPlayUserEvent = "ywtts_multi_play_user";
}
