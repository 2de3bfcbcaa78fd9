/*
 * Builds HTTP calls for the push backend on one OkHttp client, created in the static initializer.
 * Alias, tag, device-token and token-log requests each build a JSONObject. postJson wraps that
 * object through buildSignedBody into a base64 payload with a sign and timestamp, then posts it as
 * JSON under ServerUrl.getApiUrl(). register instead posts a form body under
 * ServerUrl.getLogUrl(). Each public request method returns a Call that has not run yet, so the
 * caller chooses enqueue or execute and handles the response. A JSON build error is printed, and
 * the request still goes out with the fields set before the error.
 */
package com.ixlefen.push.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.tencent.qmethod.pandoraex.monitor.NetOkHttpMonitor;
import com.ixlefen.push.YWPushSDK;
import com.ixlefen.push.event.report.YWPushParam;
import com.ixlefen.push.test.IPv6InterceptorTest;
import com.ixlefen.push.util.AESUtil;
import com.ixlefen.push.util.Base64Encoder;
import com.ixlefen.push.util.YWUtil;
import com.yunwen.ipv6.IPV6HostInterceptor;
import com.yunwen.ipv6.YWIPv6;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestApiClient {
    /**
     * Content type for the signed JSON bodies from postJson.
     */
    public static final MediaType jsonType = MediaType.parse("application/json;charset=utf-8");
    /**
     * Content type for the key=value body built by postForm.
     */
    public static final MediaType formType = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
    /**
     * Assigned once in the static block; every call shares its interceptors and timeouts.
     */
    private static OkHttpClient client;

    static {
        initClient();
    }

    /**
     * UTF-8 bytes are base64-encoded, and sign is the AES encryption of the last 8 base64
     * characters, or the whole string if shorter. For example, "eyJhIjoxfQ==" signs "IjoxfQ==". On
     * any exception this returns "", so postJson posts an empty body.
     */
    public static String buildSignedBody(String json) {
        try {
            byte[] bytes = YWUtil.toBytes(json, "UTF-8");
            String base64 = Base64Encoder.encode(bytes);
            // 签名取编码结果的最后 8 个字符
            String sign = AESUtil.encrypt
                    (base64.length() >= 8 ? base64.substring(base64.length() - 8, base64.length()) : base64, "AES_KEY_16_CHARS", "AES_IV_16_CHARS_");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("reports", base64);
            jsonObject.put("sign", sign);
            // Device clock in milliseconds when the body is built; it is sent beside sign and is
            // not part of the encrypted value.
            jsonObject.put("timeStamp", System.currentTimeMillis());
            return jsonObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }


    /**
     * extraMap is added only when non-empty, and it is stored as a string field rather than a
     * nested object.
     */
    public static Call bindAlias(String sAccount, String qimei, String alias, String extMap) {
        JSONObject params = new JSONObject();
        try {
            params.put("s_id", sAccount);
            params.put("qimei", qimei);
            params.put("alias", alias);
            if (!TextUtils.isEmpty(extMap)) {
                params.put("extraMap", extMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson(ServerUrl.getApiUrl() + "/submit/bindingAlias", params);
    }


    public static Call setTags(String sAccount, String qimei, Set<String> tags, String extMap) {
        JSONObject params = new JSONObject();
        try {
            params.put("s_id", sAccount);
            params.put("qimei", qimei);
            // Tags become a JSON array in the set's iteration order.
            params.put("tag", new JSONArray(tags));
            if (!TextUtils.isEmpty(extMap)) {
                params.put("extraMap", extMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson(ServerUrl.getApiUrl() + "/submit/setTag", params);
    }

    /**
     * supportPush is sent as the string "1" or "0", the two version codes as numbers, and
     * tokenInfos as a nested array. All fields come from the caller.
     */
    public static Call uploadDeviceToken(
            String sAccount,
            String phoneBrand,
            String qimei,
            String sdkVersion,
            int sdkVersionCode,
            String appVersion,
            int versionCode,
            String phoneModel,
            String osVersion,
            String deviceManufacture,
            boolean supportPush,
            JSONArray tokenInfos,
            String extMap) {
        JSONObject params = new JSONObject();
        try {
            params.put("s_id", sAccount);
            params.put("phoneBrand", phoneBrand);
            params.put("qimei", qimei);
            params.put("sdkVersion", sdkVersion);
            params.put("sdkVersionCode", sdkVersionCode);
            params.put("appVersion", appVersion);
            params.put("versionCode", versionCode);
            params.put("phoneModel", phoneModel);
            params.put("osVersion", osVersion);
            params.put("deviceManufacture", deviceManufacture);
            params.put("supportPush", supportPush ? "1" : "0");
            params.put("tokenInfos", tokenInfos);
            if (!TextUtils.isEmpty(extMap)) {
                params.put("extraMap", extMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson(ServerUrl.getApiUrl() + "/submit/deviceTokenV4", params);
    }

    /**
     * Runs once when the class loads, before any request method can build a call.
     */
    private static void initClient() {
        YWIPv6.init("1");
        HashMap<String, String> hostIpMap = new HashMap<>();
        hostIpMap.put("msg-server.example", "msg-server-v6.example");

        // The interceptor is given a map from one API hostname to an alternate host for IPv6
        // routing.
        IPV6HostInterceptor ipv6HostInterceptor = YWIPv6.createInterceptor(hostIpMap);
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .readTimeout(25000, TimeUnit.MILLISECONDS)
                .connectTimeout(20000, TimeUnit.MILLISECONDS);
        clientBuilder.addInterceptor(ipv6HostInterceptor);

        // Application interceptors run in the order added, so the test interceptor sees each
        // request after the IPv6 interceptor has handled it.
        if (IPv6InterceptorTest.enabled) {
            clientBuilder.addInterceptor(new IPv6InterceptorTest(ipv6HostInterceptor));
        }

        // The client comes from NetOkHttpMonitor.inspectOkHttp applied to the builder, not from
        // builder.build().
        client = NetOkHttpMonitor.inspectOkHttp(clientBuilder);
    }

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8. A null body or an
     * IOException gives "".
     */
    public static String bodyToString(final RequestBody request) {
        if (request == null) {
            return "";
        }
        try {
            final Buffer buffer = new Buffer();
            request.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only builds the call; nothing goes over the network until the caller runs it.
     */
    private static Call postBody(String url, RequestBody requestBody) {
        Request request = new Request.Builder().url(url)
                .post(requestBody).build();

        return client.newCall(request);
    }

    private static Call postForm(String url, Map<String, String> params) {
        // The copy makes the body come from a snapshot of the map even if the caller changes it
        // later.
        HashMap<String, String> tmp = new HashMap<>(params);
        Iterator iterator = tmp.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        int size = tmp.size();
        int i = 0;
        while (iterator.hasNext()) {
            i++;
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue());
            // The counter puts "&" only between entries, so {a=1, b=2} gives "a=1&b=2" (order as
            // HashMap iterates) with no trailing separator. Keys and values are appended without
            // URL-encoding, and a null value becomes the text "null".
            if (i != size) {
                sb.append("&");
            }
        }
        String requestJson = sb.toString();
        RequestBody requestBody = RequestBody.create(formType, requestJson);
        return postBody(url, requestBody);
    }

    private static Call postJson(String url, JSONObject json) {
        String requestJson = json.toString();
        // Every JSON request is sent in the signed wrapper, not as the raw parameter object.
        requestJson = buildSignedBody(requestJson);
        RequestBody requestBody = RequestBody.create(jsonType, requestJson);
        return postBody(url, requestBody);
    }

    /**
     * The only form request here; YWNetHelper.reportData uses it for LogReport events.
     */
    public static Call register(Map<String, String> params) {
        return postForm(ServerUrl.getLogUrl() + "/ywslog/YWPush/YWPushSDK/register", params);
    }

    /**
     * Device, SDK and app fields are read here rather than passed in. sdkVersionCode is the same
     * fixed 261 that YWNetHelper sends with device tokens.
     */
    public static Call uploadTokenLog(int type, String extra, int code, String errorMsg, String extMap) {
        Context context = YWPushSDK.getContext();

        JSONObject params = new JSONObject();
        try {
            params.put("s_id", YWPushSDK.YW_PUSH_APPKEY);
            params.put("phoneBrand", Build.BRAND);
            params.put("qimei", YWPushSDK.getQimei());
            params.put("alias", YWPushParam.alias);
            params.put("sdkVersion", YWPushSDK.getVersion(context));
            params.put("sdkVersionCode", 261);
            params.put("appVersion", YWPushParam.appVersionName);
            params.put("versionCode", YWPushParam.appVersionCode);
            params.put("phoneModel", DeviceInfoMonitor.getModel());
            params.put("osVersion", Build.VERSION.RELEASE);
            params.put("deviceManufacture", Build.MANUFACTURER);
            params.put("type", type);
            params.put("channel", extra);
            // Integer.MIN_VALUE means no code, so the code key is omitted. Likewise, a null
            // errorMsg omits errorMessage.
            if (code != Integer.MIN_VALUE) {
                params.put("code", code);
            }
            if (errorMsg != null) {
                params.put("errorMessage", errorMsg);
            }
            params.put("type", type);
            if (!TextUtils.isEmpty(extMap)) {
                params.put("extraMap", extMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson(ServerUrl.getApiUrl() + "/submit/tokenLog", params);
    }

    /**
     * Same body as bindAlias, posted to the removal endpoint.
     */
    public static Call removeAlias(String sAccount, String qimei, String alias, String extraMap) {
        JSONObject params = new JSONObject();
        try {
            params.put("s_id", sAccount);
            params.put("qimei", qimei);
            params.put("alias", alias);
            if (!TextUtils.isEmpty(extraMap)) {
                params.put("extraMap", extraMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson(ServerUrl.getApiUrl() + "/submit/removeAlias", params);
    }

    /**
     * Same body as setTags, posted to the tag-removal endpoint.
     */
    public static Call removeTags(String sAccount, String qimei, Set<String> tags, String extMap) {
        JSONObject params = new JSONObject();
        try {
            params.put("s_id", sAccount);
            params.put("qimei", qimei);
            params.put("tag", new JSONArray(tags));
            if (!TextUtils.isEmpty(extMap)) {
                params.put("extraMap", extMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson(ServerUrl.getApiUrl() + "/submit/removeTag", params);
    }
}
