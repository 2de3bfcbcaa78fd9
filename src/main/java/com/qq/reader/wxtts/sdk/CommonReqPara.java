/*
 * Builds the common parameters sent with TTS requests and turns them into a request parameter map.
 * fromInitParams copies identity fields from InitParams, reads the device model through
 * DeviceInfoMonitor, and fixes the engine and API version strings. toParamMap puts the plain
 * fields in the map, then encrypts the device id, user id and guid with TripleDesCipher and
 * URL-encodes them as UTF-8.
 */
package com.qq.reader.wxtts.sdk;

import com.qq.reader.wxtts.util.TripleDesCipher;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CommonReqPara {
    public String userId;
    /**
     * 设备GUID
     */
    public String guid;
    /**
     * 手机型号
     */
    public String phoneModel;
    /**
     * 客户端版本号
     */
    public String clientVersion;
    /**
     * TTS引擎版本号
     */
    public String ttsVersion;
    /**
     * API版本号
     */
    public String apiVersion;
    /**
     * 渠道号
     */
    public String channel;
    /**
     * 设备id
     */
    public String deviceId;

    /**
     * Keeps the phone model and client version passed in InitParams. toParamMap includes neither
     * these nor channel, and its phoneModel is the model reported by DeviceInfoMonitor.
     */
    public String phoneModelParam;
    public String clientVersionParam;

    public static CommonReqPara fromInitParams(InitParams initParams) {
        CommonReqPara r = new CommonReqPara();
        r.userId = initParams.getUserId();
        r.guid = initParams.getGuid();
        r.phoneModel = DeviceInfoMonitor.getModel();
        // clientVersion is filled from the SDK channel, while InitParams' own client version goes
        // to clientVersionParam.
        r.clientVersion = initParams.getSdkChannel();
        r.ttsVersion = "2.1.8.1";
        r.apiVersion = "5";
        r.deviceId = initParams.getDeviceId();
        r.channel = initParams.getChannel();
        r.phoneModelParam = initParams.getPhoneModel();
        r.clientVersionParam = initParams.getClientVersion();
        return r;
    }

    public Map<String, String> toParamMap() {
        Map<String, String> res = new HashMap<>();
        res.put("phoneModel", phoneModel);
        res.put("clientVersion", clientVersion);
        res.put("ttsVersion", ttsVersion);
        res.put("apiVersion", apiVersion);
        try {
            // If UTF-8 were reported unsupported, the map would keep the plain fields plus only
            // the encrypted entries added before the exception.
            res.put("ywd", URLEncoder.encode(TripleDesCipher.encrypt(deviceId), "utf-8"));
            res.put("yk", URLEncoder.encode(TripleDesCipher.encrypt(userId), "utf-8"));
            res.put("ygd", URLEncoder.encode(TripleDesCipher.encrypt(guid), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }
}
