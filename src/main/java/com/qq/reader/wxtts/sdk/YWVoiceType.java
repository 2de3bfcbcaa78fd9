/*
 * Describes one voice (name, numeric type, per-character duration, expiry) and, through static
 * members, fetches, caches and merges the voice lists for a book and chapter. getVoiceTypes
 * fetches book voices only when the book id differs from the last one fetched with results, and
 * otherwise reuses the shared voiceTypeList. It then gets chapter voices from a cache keyed by
 * book and chapter, and mergeVoiceTypes appends the book voices after them. The static list, maps
 * and current book id are shared state. The network calls block the calling thread, so the entry
 * point is marked for worker threads.
 */
package com.qq.reader.wxtts.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.qq.reader.wxtts.handler.ExecutorHandler;
import com.qq.reader.wxtts.sdk.voice.YWVoiceDbHandler;
import com.qq.reader.wxtts.util.AbsRunnable;
import com.qq.reader.wxtts.util.AppInfo;
import com.qq.reader.wxtts.util.HttpURLConnectionUtils;
import com.qq.reader.wxtts.util.ServerUrl;
import com.qq.reader.wxtts.util.TripleDesCipher;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YWVoiceType {

    /**
     * Keys are built by buildCacheKey; only fetchChapterTimbre fills it, and only with non-empty
     * lists.
     */
    public static final Map<String, List<YWVoiceType>> voiceTypeCache = new ConcurrentHashMap<>();
    public static int KIND_BASIC = 1;
    public static int KIND_EXTENDED = 3;
    /**
     * Overwritten as a whole by fetchVoiceTypesFromServer and read back by getVoiceTypes when the
     * book id matches currentBookId.
     */
    public static List<YWVoiceType> voiceTypeList = new CopyOnWriteArrayList<>();
    public static Map<String, List<OfflineExtraVoiceType>> offlineExtraVoiceTypes = new ConcurrentHashMap<>();
    /**
     * Holds the book id of the last fetch that found voices, and null after a fetch that found
     * none.
     */
    private static String currentBookId = null;
    public String name;
    public int type;
    public long expireTime;
    public int charDuration;

    public YWVoiceType(String name, int type, int charDuration, long expireTime) {
        this.name = name;
        this.type = type;
        this.expireTime = expireTime;
        this.charDuration = charDuration;
    }

    /**
     * Builds two entries, types -100 and -200, expiring ten days from now; the per-character
     * durations are 78 and 76 when the flag is true and 250 for both otherwise.
     */
    private static List<YWVoiceType> defaultVoiceTypes(boolean onlineMale) {
        List<YWVoiceType> defaultVoices = new ArrayList<>();
        YWVoiceType defaultMaleVoice;
        YWVoiceType defaultFemaleVoice;
        // 10 × 24 × 60 × 60 × 1000 = 864,000,000 ms, which is ten days.
        long expireTime = System.currentTimeMillis() + 10 * 24 * 60 * 60 * 1000L;
        int charDuration = onlineMale ? 78 : 250;
        defaultMaleVoice = new YWVoiceType("普通男声", -100, charDuration, expireTime);
        defaultVoices.add(defaultMaleVoice);

        charDuration = onlineMale ? 76 : 250;
        defaultFemaleVoice = new YWVoiceType("普通女声", -200, charDuration, expireTime);
        defaultVoices.add(defaultFemaleVoice);
        return defaultVoices;
    }

    public static List<OfflineExtraVoiceType> getOfflineExtraVoiceTypes(String bookId) {
        return offlineExtraVoiceTypes.get(bookId);
    }

    private static String buildCacheKey(String bid, String cid) {
        // For example, bid "12" and cid "3" give "12_3".
        return bid + "_" + cid;
    }

    /**
     * 是否是在线 voiceType id
     *
     * @param voiceType voiceType id
     * @return true 在线 voiceType id , false 离线 voiceType id
     */
    public static boolean isOnlineVoiceType(int voiceType) {
        // Checks the decimal text prefix, e.g. 2001, -2001 and 4005 match, but -4005 and 1003 do
        // not.
        return (String.valueOf(voiceType).startsWith("20") ||
                String.valueOf(voiceType).startsWith("-20") || String.valueOf(voiceType).startsWith("40"));
    }

    public static boolean isStandardVoiceType(int voiceType) {
        // Also a text prefix check, so 1003, 30 and even -100 or 10001 match, the last two through
        // "-10" and "10".
        return (String.valueOf(voiceType).startsWith("10") ||
                String.valueOf(voiceType).startsWith("-10") || String.valueOf(voiceType).startsWith("30"));
    }

    /**
     * Output order: positive types first, then the book's offline extras, then the remaining
     * non-positive types. An extra drops any non-positive entry of the same type, so with online
     * [5, -100, -200] and extras [-100, 7] the appended order is 5, extra -100, 7, -200.
     */
    private static void mergeVoiceTypes(String bookId, List<YWVoiceType> onlineVoiceTypes, List<YWVoiceType> toVoiceTypes) {

        List<YWVoiceType> others = new ArrayList<>();
        for (YWVoiceType voiceType : onlineVoiceTypes) {
            if (voiceType.type > 0) {
                toVoiceTypes.add(voiceType);
            } else {
                others.add(voiceType);
            }
        }

        if (YWVoiceType.offlineExtraVoiceTypes != null && YWVoiceType.offlineExtraVoiceTypes.size() > 0) {
            List<OfflineExtraVoiceType> offlineExtraVoiceTypes = YWVoiceType.offlineExtraVoiceTypes.get(bookId);
            if (offlineExtraVoiceTypes != null) {
                for (OfflineExtraVoiceType oev : offlineExtraVoiceTypes) {
                    if (others.size() > 0) {
                        Iterator<YWVoiceType> iterator = others.iterator();
                        while (iterator.hasNext()) {
                            YWVoiceType item = iterator.next();
                            if (item.type == oev.type) iterator.remove();
                        }
                    }
                    toVoiceTypes.add(oev);
                }
            }
        }
        if (others.size() > 0) {
            toVoiceTypes.addAll(others);
        }
    }

    public static long defaultExpireTime() {
        return System.currentTimeMillis() + 10 * 24 * 60 * 60 * 1000L;
    }

    public static void putOfflineExtraVoiceTypes(String bookId, List<OfflineExtraVoiceType> voiceTypes) {
        offlineExtraVoiceTypes.put(bookId, voiceTypes);
    }

    public static void removeOfflineExtraVoiceTypes(String bookId) {
        offlineExtraVoiceTypes.remove(bookId);
    }

    /**
     * 获取voice type
     *
     * @param context     {@link Context} context
     * @param bid         书籍id
     * @param cid         章节id
     * @param deviceId    设备ID
     * @return {@link YWVoiceType} return YWVoiceType List
     */
    @WorkerThread
    public static List<YWVoiceType> getVoiceTypes(Context context, String bid, String cid,
                                                  String phoneModel, String clientVer,
                                                  String deviceId, String guid, String userId,
                                                  String buildCode, boolean isLogNeeded,
                                                  int voiceKind) {
        // The chapter voices come first in the result and the merged book voices follow.
        ServerUrl.setEnvironment(AppInfo.isAppId(phoneModel), isLogNeeded);
        List<YWVoiceType> result = new ArrayList<>();

        List<YWVoiceType> bookVoiceTypeList;
        // The book list is fetched only when the book changes. For the same book, the shared list
        // from the last fetch that found voices is reused.
        if (null == currentBookId || !currentBookId.equals(bid)) {
            bookVoiceTypeList = fetchVoiceTypesFromServer(context, bid, phoneModel, clientVer, deviceId, guid, isLogNeeded, voiceKind);
        } else {
            bookVoiceTypeList = voiceTypeList;
        }
        List<YWVoiceType> chapterVoiceTypeList = getChapterVoiceTypes(context, bid, cid, phoneModel, clientVer, deviceId, guid, userId, buildCode, isLogNeeded);
        if (chapterVoiceTypeList != null) {
            result.addAll(chapterVoiceTypeList);
        }
        mergeVoiceTypes(bid, bookVoiceTypeList, result);
        return result;
    }

    @NonNull
    public static List<YWVoiceType> getChapterVoiceTypes(Context context, String bid, String cid,
                                                         String phoneModel, String clientVer,
                                                         String deviceId, String guidCode, String userId, String buildCode, boolean isLogNeeded) {
        CommonReqPara commonReqPara = new CommonReqPara();
        commonReqPara.phoneModelParam = phoneModel;
        commonReqPara.clientVersionParam = clientVer;
        commonReqPara.deviceId = deviceId;
        commonReqPara.guid = guidCode;
        commonReqPara.userId = userId;
        commonReqPara.clientVersion = buildCode;
        commonReqPara.phoneModel = DeviceInfoMonitor.getModel();
        commonReqPara.ttsVersion = "2.1.8.1";
        commonReqPara.apiVersion = "5";

        ServerUrl.setEnvironment(AppInfo.isAppId(phoneModel), isLogNeeded);
        // On a cache hit the cached list is returned at once and refreshed in the background; on a
        // miss the fetch runs on this thread and the cache is read again, giving an empty list if
        // it is still unfilled.
        List<YWVoiceType> cacheVoiceTypes = YWVoiceType.voiceTypeCache.get(buildCacheKey(bid, cid));
        if (null != cacheVoiceTypes && cacheVoiceTypes.size() > 0) {
            fetchChapterTimbre(bid, cid, commonReqPara, false);
            return cacheVoiceTypes;
        } else {
            fetchChapterTimbre(bid, cid, commonReqPara, true);
            // fetchChapterTimbre stores under the cid in the response, so this re-read hits only
            // when that equals the requested cid.
            cacheVoiceTypes = YWVoiceType.voiceTypeCache.get(buildCacheKey(bid, cid));
            return null == cacheVoiceTypes ? new ArrayList<YWVoiceType>() : cacheVoiceTypes;
        }

    }

    /**
     * 从服务端获取书籍音色，请求失败时使用本地缓存中未过期的音色
     *
     * @param context    {@link Context} context
     * @param bid        书籍id
     * @param deviceId   设备ID
     * @return {@link YWVoiceType} return YWVoiceType
     */
    @Deprecated
    @NonNull
    public static List<YWVoiceType> fetchVoiceTypesFromServer(Context context, String bid,
                                                              String phoneModel, String clientVer,
                                                              String deviceId, String guidCode, boolean isLogNeeded, int voiceKind) {
        ServerUrl.setEnvironment(AppInfo.isAppId(phoneModel), isLogNeeded);
        Thread.currentThread();
        List<YWVoiceType> voiceTypes = new ArrayList<>();
        JSONObject data = null;

        try {
            Map<String, String> parameters = new HashMap<>();
            // Device id and guid are encrypted, then URL-encoded, before being sent as query
            // parameters.
            parameters.put("ywd", URLEncoder.encode(TripleDesCipher.encrypt(deviceId), "utf-8"));
            parameters.put("ygd", URLEncoder.encode(TripleDesCipher.encrypt(guidCode), "utf-8"));
            parameters.put("apiVersion", "5");
            String response = HttpURLConnectionUtils.get(ServerUrl.baseUrl +
                    "/content/book/" + bid +
                    "?appId=" + phoneModel +
                    "&areaId=" + clientVer ,parameters);
            JSONObject responseObj = new JSONObject(response);
            JSONArray voiceTypeList;
            // Only code 0 is read as success; any other code leaves the list empty and falls
            // through to the local store.
            if (responseObj.optInt("code") == 0) {
                data = responseObj.optJSONObject("data");

                if (null != data) {
                    voiceTypeList = data.optJSONArray("voiceTypeList");

                    if (null != voiceTypeList) {
                        for (int i = 0; i < voiceTypeList.length(); i++) {
                            JSONObject vt = voiceTypeList.optJSONObject(i);
                            long et = defaultExpireTime();
                            int charDuration = vt.optInt("charDuration", 0);
                            // A missing or zero duration defaults to 200 for standard types and
                            // 170 for others, e.g. type 1003 gets 200 and type 2001 gets 170.
                            if (charDuration == 0) {
                                charDuration = isStandardVoiceType(vt.optInt("type")) ? 200 : 170;
                            }
                            YWVoiceType candidate = new YWVoiceType(
                                    vt.optString("name"), vt.optInt("type"),
                                    charDuration,
                                    et);
                            voiceTypes.add(candidate);
                        }
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        if (voiceTypes.size() > 0) {
            // data is non-null here because entries are added only inside the data branch; the raw
            // JSON is saved with the first entry's expiry.
            YWVoiceDbHandler.getInstance(context).saveVoices(bid, data.toString(), voiceTypes.get(0).expireTime);
        } else {
            // After a failed or empty response, unexpired stored voices are used and expired rows
            // are purged.
            List<YWVoiceType> voiceTypeList = YWVoiceDbHandler.getInstance(context).getVoiceTypes(bid);
            for (YWVoiceType item : voiceTypeList) {
                if (item.isExpired()) continue;
                voiceTypes.add(item);
            }
            YWVoiceDbHandler.getInstance(context).deleteExpired();
        }
        // Computed before the default voices are added, so the two defaults alone never mark the
        // book as fetched.
        boolean hasVoices = voiceTypes.size() > 0;
        // getVoiceKind never returns 3; the comparison here is with the caller's voiceKind
        // argument.
        if (KIND_EXTENDED == voiceKind) {
            voiceTypes.addAll(defaultVoiceTypes(AppInfo.isAppId(phoneModel)));
        }
        // The shared list is replaced even when the result came from the local fallback or is
        // empty; the book id is kept only when voices were found, so an empty result is retried.
        YWVoiceType.voiceTypeList.clear();
        YWVoiceType.voiceTypeList.addAll(voiceTypes);
        YWVoiceType.currentBookId = hasVoices ? bid : null;
        return voiceTypes;
    }

    private static void fetchChapterTimbre(final String bid, final String cid, final CommonReqPara commonReqPara, boolean isSync) {
        Runnable timbreRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject bodyParam = new JSONObject();
                    bodyParam.put("bid", bid);
                    bodyParam.put("cid", cid);

                    Map<String, String> allCommonParaParam = commonReqPara.toParamMap();
                    // Added to the same map of common parameters that is passed to the POST call.
                    allCommonParaParam.put("Content-Type", "application/json");
                    String response = HttpURLConnectionUtils.post(ServerUrl.baseUrl +
                            "/audioTts/chapterTimbre" +
                            "?appId=" + commonReqPara.phoneModelParam +
                            "&areaId=" + commonReqPara.clientVersionParam, bodyParam.toString(), allCommonParaParam);
                    JSONObject resultObject = new JSONObject(response);
                    // Any code other than 0, a missing data object or a missing voices array
                    // leaves the cache untouched.
                    if (resultObject.optInt("code") == 0) {
                        JSONObject data = resultObject.optJSONObject("data");
                        if (null != data) {
                            String cidStr = data.optString("cid");
                            JSONArray voices = data.optJSONArray("voices");
                            if (voices != null) {
                                int length = voices.length();
                                List<YWVoiceType> cacheVoiceTypes = new ArrayList<>();
                                for (int i = 0; i < length; i++) {
                                    JSONObject item = voices.optJSONObject(i);
                                    // Built with the no-arg constructor, so expireTime stays 0 and
                                    // isExpired reports true.
                                    YWVoiceType timbre = new YWVoiceType();
                                    timbre.charDuration = item.optInt("charDuration");
                                    timbre.type = item.optInt("type");
                                    timbre.name = item.optString("name");
                                    cacheVoiceTypes.add(timbre);
                                }
                                // The list is stored once filled, so an empty voices array
                                // stores nothing and keeps any older entry.
                                if (length > 0) {
                                    voiceTypeCache.put(buildCacheKey(bid, cidStr), cacheVoiceTypes);
                                }
                            }
                        }
                    }
                } catch (JSONException | NullPointerException | IOException e) {
                    e.printStackTrace();
                }
            }
        };
        // The synchronous path runs on the caller's thread; the other is submitted to the shared
        // executor.
        if (isSync) {
            timbreRunnable.run();
        } else {
            ExecutorHandler.getInstance().submit(new AbsRunnable() {
                @Override
                public void runTask() {
                    timbreRunnable.run();
                }
            });
        }
    }

    public boolean isExpired() {
        // An expiry of 0, as in entries from the no-arg constructor, always counts as expired.
        return expireTime < System.currentTimeMillis();
    }

    public YWVoiceType() {
    }

    /**
     * 音色分类
     */
    public static int getVoiceKind(int voiceType) {

        // For example, 9999 and -100 give 1, while 10000 gives 2.
        if (voiceType >= 10000) return 2;
        return 1;
    }

    public static boolean isNegativeVoiceType(int voiceType) {

        return voiceType < 0;
    }
}
