package com.qq.reader.ad;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.ad.module.api.ApiAdInfo;
import com.qq.reader.ad.task.AdvApiEventTask;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.networkUtil.DeviceIPUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.download.app.AppDownloadManager;
import com.qq.reader.msa.AndroidIdHandler;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAdvEventManager {

    /**
     * Two spellings of the same seven macros, in curly and in square brackets. Column j of either
     * row is replaced with getMacroValue(j), so both rows must keep the same column order.
     * replaceMacros adds "(?i)", so case is ignored.
     */
    private static String[][] macroPatterns = {
        {"\\{OS\\}", "\\{IMEI\\}", "\\{MAC\\}", "\\{AndoridID\\}", "\\{IP\\}", "\\{UA\\}", "\\{TS\\}"},
        {"\\[OS\\]", "\\[IMEI\\]", "\\[MAC\\]", "\\[AndoridID\\]", "\\[IP\\]", "\\[UA\\]", "\\[TS\\]"}
    };

    public static String logTag = "ApiAdvEventManager";
    /**
     * Null or empty gives false; any other url needs the exact, case-sensitive prefix.
     */
    public static boolean isLogUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("qqreader:log://");
    }

    public static void reportLogUrl(String url) {
        url = url.substring("qqreader:log://".length());
        String arr[] = url.split("\\?");
        String ctrpId = arr[0];
        Map<String, String> params = null;
        if (arr.length > 1) {
            // Everything after the first '?' is kept, so a second '?' stays inside the query
            // string instead of being dropped as split would drop it.
            params = parseQueryParams(url.substring(ctrpId.length() + 1));
        }
        RDM.stat(ctrpId, params, ReaderApplication.getApplicationImp());
    }

    /**
     * Splits on '&' and then at the first '=' of each pair, with no URL decoding. "a=b=c" gives
     * a="b=c", and a pair with no '=' maps to "". A repeated key keeps its last value. Null or
     * empty input gives an empty map.
     */
    public static Map<String, String> parseQueryParams(String queryString) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(queryString)) {
            String[] paramsArr = queryString.split("&");
            for (int i = 0; i < paramsArr.length; i++) {
                int index = paramsArr[i].indexOf('=');
                String key = index < 0 ? paramsArr[i] : paramsArr[i].substring(0, index);
                String value = index < 0 ? "" : paramsArr[i].substring(index + 1);
                params.put(key, value);
            }
        }
        return params;
    }

    /**
     * Fills the four click placeholders with the raw down and up coordinates and queues the
     * request, and the listener receives the response. A null apiAdInfo sends nothing, but its
     * landing URL and click point must be non-null.
     */
    private static void sendEventRequest(ApiAdInfo apiAdInfo, ReaderJSONNetTaskListener listener) {
        if (apiAdInfo != null) {
            String eventUrl = apiAdInfo.getLandingUrl().replace("__DOWN_X__", String.valueOf(apiAdInfo.getClickPoint().getDownX()))
                    .replace("__DOWN_Y__", String.valueOf(apiAdInfo.getClickPoint().getDownY()))
                    .replace("__UP_X__", String.valueOf(apiAdInfo.getClickPoint().getUpX()))
                    .replace("__UP_Y__", String.valueOf(apiAdInfo.getClickPoint().getUpY()));
            AdvApiEventTask task = new AdvApiEventTask(listener);
            task.setUrl(eventUrl);
            ReaderTaskHandler.getInstance().addTask(task);
        }
    }

    /**
     * Types 0 to 3 pick the download-start, download-finish, install-finish and activate lists.
     * Any other type leaves urls null, which reportEventUrls ignores.
     */
    public static void reportEventByType(int eventType, ApiAdInfo apiAdInfo) {
        if (apiAdInfo == null) {
            return;
        }
        List<String> urls = null;
        switch (eventType) {
            case 0:
                urls = apiAdInfo.getDownloadStartUrls();
                break;
            case 1:
                urls = apiAdInfo.getDownloadFinishUrls();
                break;
            case 2:
                urls = apiAdInfo.getInstallFinishUrls();
                break;
            case 3:
                urls = apiAdInfo.getActivateUrls();
                break;
        }
        reportEventUrls(urls, apiAdInfo);
    }

    /**
     * Each show URL gets a request plus a real-time stat tagged "ad_retrace_shown" that carries
     * the landing URL.
     */
    public static void reportRetraceShown(ApiAdInfo apiAdInfo) {
        if (apiAdInfo == null) {
            return;
        }
        reportUrls("ad_retrace_shown", apiAdInfo.getLandingUrl(),apiAdInfo.getShowUrls());
    }

    private static void reportClickRetrace(ApiAdInfo apiAdInfo) {
        if (apiAdInfo == null) {
            return;
        }
        reportUrls("ad_retrace_clicked",apiAdInfo.getLandingUrl(), apiAdInfo.getClickUrls());
    }

    /**
     * For each URL, the macros are expanded, a request with no listener is queued, and a real-time
     * stat records both the origin URL and the expanded one. These URLs are not checked with
     * isLogUrl. A null list does nothing.
     */
    public static void reportUrls(String eventTag,String originUrl,List<String> urls) {
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                AdvApiEventTask task = new AdvApiEventTask(null);
                String url = replaceMacros(urls.get(i));
                task.setUrl(url);
                ReaderTaskHandler.getInstance().addTask(task);
                reportRealTime(eventTag,originUrl,url);
            }
        }
    }

    private static void reportRealTime(String eventTag,String originUrl,String statUrl) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url",originUrl);
        params.put("statUrl",statUrl);
        RDM.statRealTime(eventTag,params,ReaderApplication.getApplicationImp());
    }

    /**
     * Log URLs become RDM stats. Every other URL gets buildEventUrl's coordinate, ts and UUID
     * substitution, which differs from the bracket macros that replaceMacros handles.
     */
    private static void reportEventUrls(List<String> urls, ApiAdInfo apiAdInfo) {
        if (apiAdInfo != null && urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                if (isLogUrl(url)) {
                    reportLogUrl(url);
                }else {
                    AdvApiEventTask task = new AdvApiEventTask(null);
                    url = buildEventUrl(url, apiAdInfo);
                    task.setUrl(url);
                    ReaderTaskHandler.getInstance().addTask(task);
                }
            }
        }
    }

    /**
     * The work is queued as a ReaderShortTask and runs off the caller's thread. Act type 0 opens
     * the link and act type 1 takes the app path; any other type only reports. The click retrace
     * is reported after any branch, as long as apiAdInfo is non-null. The app path here starts the
     * download directly with onDownloadClick, where openOrDownloadApp shows a dialog instead.
     */
    public static void handleAdAction(final Activity context, final ApiAdInfo apiAdInfo) {
        ReaderShortTask task = new ReaderShortTask() {
            @Override
            public void run() {
                if (apiAdInfo != null) {
                    if (apiAdInfo.getActType() == 0) {
                        openByLink(context, apiAdInfo);
                    } else if (apiAdInfo.getActType() == 1) {
                        // 根据广告信息
                        if (Utility.AppSystem.d(context, apiAdInfo.getPackageName())) {
                            if (!TextUtils.isEmpty(apiAdInfo.getDeeplink())) {
                                openDeeplink(context, apiAdInfo);
                            } else {
                                JumpActivityUtil.jumpToWebPage(context, apiAdInfo.getLandingUrl(), null);
                            }
                        } else {
                            // The APK path is derived from the download URL, so an APK downloaded
                            // earlier is handed to Utility.AppSystem.c instead of being downloaded
                            // again.
                            File file = new File(AppDownloadManager.getApkPath(apiAdInfo.getDownloadUrl()));
                            if (file.exists()) {
                                Utility.AppSystem.c(context, file);
                            } else {
                                AppDownloadManager.getInstance().onDownloadClick(context, apiAdInfo);
                            }
                        }
                    }
                    reportClickRetrace(apiAdInfo);
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Runs on the caller's thread and reports nothing. apiAdInfo must be non-null. The result of
     * Utility.AppSystem.d for the package picks between the open branch and the APK or download
     * branch.
     */
    static void openOrDownloadApp(Activity context, ApiAdInfo apiAdInfo) {
        // 根据广告信息
        if (Utility.AppSystem.d(context, apiAdInfo.getPackageName())) {
            if (!TextUtils.isEmpty(apiAdInfo.getDeeplink())) {
                openDeeplink(context, apiAdInfo);
            } else {
                JumpActivityUtil.jumpToWebPage(context, apiAdInfo.getLandingUrl(), null);
            }
        } else {
            File file = new File(AppDownloadManager.getApkPath(apiAdInfo.getDownloadUrl()));
            if (file.exists()) {
                Utility.AppSystem.c(context, file);
            } else {
                AppDownloadManager.getInstance().showDownloadDialog(context, apiAdInfo);
            }
        }
    }

    /**
     * Requests the landing URL with the click coordinates filled in. On a JSON answer with ret 0,
     * it copies data.dstlink and data.clickid into apiAdInfo and then opens it. A connection
     * error, a nonzero ret or a JSONException leads to no navigation at all.
     */
    static void requestDeeplinkThenOpen(final Activity context, final ApiAdInfo apiAdInfo) {
        sendEventRequest(apiAdInfo, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
            }
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String data, long lastModified) {
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                    // optInt returns 0 when "ret" is absent, so an answer with no ret is handled
                    // as success.
                    int ret = json.optInt("ret");
                    if (ret == 0) {
                        json = json.optJSONObject("data");
                        String link = json.optString("dstlink");
                        String clickid = json.optString("clickid");
                        apiAdInfo.setDeeplink(link);
                        apiAdInfo.setClickId(clickid);
                        openOrDownloadApp(context, apiAdInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces {ABSOLUTE_COORD} and {RELATIVE_COORD} with URL-encoded JSON of the click point. For
     * the relative form, each coordinate is divided by the ad's width or height and multiplied by
     * 1000.0F. url is reassigned only after the whole chain succeeds, so any exception returns the
     * input unchanged.
     */
    private static String buildEventUrl(String url,ApiAdInfo apiAdInfo) {
        try {
            String absolutePos = "{\"down_x\":\"" + apiAdInfo.getClickPoint().getDownX() + "\", \"down_y\":\""
                    + apiAdInfo.getClickPoint().getDownY() + "\"," + "\"up_x\":\""
                    + apiAdInfo.getClickPoint().getUpX() + "\",\"up_y\":\""
                    + apiAdInfo.getClickPoint().getUpY() + "\"}";
            // Encodes the JSON's quotes, braces, commas and spaces so it can sit as a single query
            // value.
            absolutePos = URLEncoder.encode(absolutePos, "utf-8");

            String relativeCoord = "{\"down_x\":\"" + apiAdInfo.getClickPoint().getDownX() / apiAdInfo.getWidth() * 1000.0F +
                    "\", \"down_y\":\"" + apiAdInfo.getClickPoint().getDownY() / apiAdInfo.getHeight() * 1000.0F +
                    "\"," + "\"up_x\":\"" + apiAdInfo.getClickPoint().getUpX() / apiAdInfo.getWidth() * 1000.0F +
                    "\",\"up_y\":\"" + apiAdInfo.getClickPoint().getUpY() / apiAdInfo.getHeight() * 1000.0F + "\"}";
            relativeCoord = URLEncoder.encode(relativeCoord, "utf-8");

            // {UUID} becomes empty unless Config.canCollectDeviceInfo() is true. ts=$TS is matched literally here,
            // not as a regex.
            url = url.replace("{ABSOLUTE_COORD}", absolutePos)
                    .replace("{RELATIVE_COORD}", relativeCoord)
                    .replace("ts=$TS", "ts=" + System.currentTimeMillis())
                    .replace("{UUID}", (Config.canCollectDeviceInfo() ? Config.SysConfig.getImei(
                            ReaderApplication.getApplicationImp(), true) : ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * If the deeplink fails to parse, or no activity resolves it, the user goes to jumpToFallback
     * instead.
     */
    private static void openDeeplink(Activity context, ApiAdInfo apiAdInfo) {
        try {
            Intent intent = Intent.parseUri(apiAdInfo.getDeeplink(), 0);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector, and adding BROWSABLE, makes the launch
                // match on the link's data and category rather than on a component the link names
                // itself.
                intent.setComponent(null);
                intent.setSelector(null);
                context.startActivity(intent);
            } else {
                Logger.d(logTag,"DEPPlink Error url = " + apiAdInfo.getDeeplink());
                jumpToFallback(context, apiAdInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            jumpToFallback(context, apiAdInfo);
        }
    }

    /**
     * A fallbackType of 2 with a non-empty fallback URL opens that URL. In every other case the
     * landing page opens.
     */
    private static void jumpToFallback(Activity context, ApiAdInfo apiAdInfo) {
        if (!TextUtils.isEmpty(apiAdInfo.getDeeplink())) {
            if (apiAdInfo.getFallbackType() == 2 && !TextUtils.isEmpty(apiAdInfo.getFallbackUrl())) {
                JumpActivityUtil.jumpToWebPage(context, apiAdInfo.getFallbackUrl(), null);
            } else {
                JumpActivityUtil.jumpToWebPage(context, apiAdInfo.getLandingUrl(), null);
            }
        } else {
            JumpActivityUtil.jumpToWebPage(context, apiAdInfo.getLandingUrl(), null);
        }
    }

    /**
     * Runs on the caller's thread and sends no click report.
     */
    static void openByLink(Activity context, ApiAdInfo apiAdInfo) {
        if (!TextUtils.isEmpty(apiAdInfo.getDeeplink())) {
            openDeeplink(context, apiAdInfo);
        } else {
            JumpActivityUtil.jumpToWebPage(context, apiAdInfo.getLandingUrl(), null);
        }
    }

    /**
     * The index must match the column order of macroPatterns. Macros 1 to 5 become an empty string
     * unless Config.canCollectDeviceInfo() is true, while 0 and 6 are always filled.
     */
    private static String getMacroValue(int macroIndex) {
        switch (macroIndex) {
            case 0:
                return "android";
            case 1: {
                if (Config.canCollectDeviceInfo()) {
                    return Config.SysConfig.getImei(ReaderApplication.getApplicationImp(), true);
                }
            }
            break;
            case 2: {
                if (Config.canCollectDeviceInfo()) {
                    return Config.SysConfig.getMac(ReaderApplication.getApplicationImp(), true);
                }
            }
            break;
            case 3: {
                if (Config.canCollectDeviceInfo()) {
                    return AndroidIdHandler.getCachedAndroidId();
                }
            }
            break;
            case 4: {
                if (Config.canCollectDeviceInfo()) {
                    return DeviceIPUtil.getIPAddress(ReaderApplication.getApplicationImp());
                }
            }
            break;
            case 5: {
                if (Config.canCollectDeviceInfo()) {
                    return Config.SysConfig.getUserAgent();
                }
            }
            break;
            case 6: {
                // Each call reads the clock again, so {TS} and [TS] in one URL can receive
                // slightly different times.
                return System.currentTimeMillis() + "";
            }
        }
        return "";
    }

    private static String replaceMacros(String url) {
        try {
            // work on a copy so a failed replacement leaves the original url
            String result = url;
            // 2 rows × 7 columns gives 14 regex passes. The values are replaceAll replacement
            // strings, in which '$' and '\' are special. A value that makes replaceAll throw sends
            // control to the catch, which returns the url with none of the macros replaced.
            for (int i = 0; i < macroPatterns.length; ++i)
                for (int j = 0; j < macroPatterns[i].length; ++j) {
                    result = result.replaceAll("(?i)" + macroPatterns[i][j], getMacroValue(j));
                }
            url = result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


}
