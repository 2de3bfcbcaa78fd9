/*
 * Builds the HTTP request headers for reader network tasks: login identity, device and app
 * identifiers, channel, version, and a qrsy signature over version, channel, user id, a sign key,
 * a seconds timestamp and a protocol flag. addBasicHeader merges the buildBasicHeaders set into a
 * task's header map. The deprecated buildFullHeaders writes an older set of keys and then merges
 * the basic set over it, so the basic values replace any keys the two share. The device model is
 * cached in a static field after the first non-empty lookup.
 */
package com.qq.reader.common.readertask.ordinal;

import android.os.Build;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.Init;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.login.model.QQUserInfo;
import com.qq.reader.common.login.model.WXUserInfo;
import com.qq.reader.common.utils.ChannelUtil;
import com.qq.reader.common.utils.ProtocalUtil;
import com.qq.reader.common.utils.crypto.EasyEncrypt;
import com.qq.reader.common.utils.osUtil.OSUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginConfig;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.utils.YoungerModeUtil;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.Version;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.component.businesstask.IReqHeaderProvider;
import com.ixlefen.component.businesstask.ordinal.ReaderEncodingMap;

import java.util.HashMap;
import java.util.UUID;

public class ReaderNetTaskHeaderProvider implements IReqHeaderProvider {
    /**
     * Filled lazily by buildBasicHeaders and reused on later calls.
     */
    private static String deviceModel;

    /**
     * Copies the plain map into a ReaderEncodingMap so callers receive that map type with the same
     * entries.
     */
    private static HashMap<String, String> toEncodingMap(HashMap<String, String> headers) {
        ReaderEncodingMap map = new ReaderEncodingMap();
        map.putAll(headers);
        return map;
    }

    @Deprecated
    public static HashMap<String, String> buildFullHeaders() {
        // The "" prefix turns the sid into text; a sid of 0 is sent as an empty string, while 123
        // is sent as "123".
        String sid = "" + Config.SysConfig.getSid();
        if (sid.equals("0")) {
            sid = "";
        }
        String cid = CommonConfig.SysConfig.getQimei(ReaderApplication.getApplicationImp());
        String newCid = CommonConfig.SysConfig.getQimeiNew(ReaderApplication.getApplicationImp());
        HashMap<String, String> headMap = new HashMap<>();
        LoginUser user = LoginManager.getLoginUser();
        String channelContent = ChannelUtil.getChannel(ReaderApplication.getApplicationImp());
        // Integer division drops the milliseconds, so 5250 ms becomes 5 seconds.
        int timestamp = (int) (System.currentTimeMillis() / 1000L);
        String appendParam2 = ProtocalUtil.getProtocolFlag();
        String userId = null;
        // Only logged-in users get loginType and identity headers. Guests leave userId null here.
        if (LoginManager.isLogin()) {
            headMap.put("loginType", LoginManager.normalizeType(user.getLoginTypeCode()));
            // Login type codes 1, 2, 50, 51, 52 and 10 send identity headers. Any other code falls
            // to default, which clears userId. Each branch ends with break, so none falls through
            // into default.
            switch (user.getLoginTypeCode()) {
                case 1:
                case 2:
                case 50:
                case 51:
                case 52:
                case 10:
                    // QQUserInfo sends qqnum, ywguid, ywkey, cookie and ckey. WXUserInfo sends the
                    // same keys plus usid. Any other user type sends the login key as usid and the
                    // user id as both uid and qqnum.
                    if (!(user instanceof QQUserInfo)) {
                        if (user instanceof WXUserInfo) {
                            String userId2 = user.getUserId();
                            headMap.put("qqnum", userId2);
                            headMap.put("ywguid", userId2);
                            String ywKey2 = LoginConfig.getLoginKey();
                            headMap.put("ywkey", ywKey2);
                            headMap.put("cookie", "ywkey=" + ywKey2);
                            headMap.put("ckey", CommonConfig.toCaseMask(ywKey2));
                            headMap.put("usid", LoginConfig.getUsid());
                            userId = userId2;
                            break;
                        } else {
                            headMap.put("usid", LoginConfig.getLoginKey());
                            String userId3 = user.getUserId();
                            headMap.put("uid", userId3);
                            headMap.put("qqnum", userId3);
                            userId = userId3;
                            break;
                        }
                    } else {
                        String userId4 = user.getUserId();
                        headMap.put("qqnum", userId4);
                        headMap.put("ywguid", userId4);
                        String ywKey3 = LoginConfig.getLoginKey();
                        headMap.put("ywkey", ywKey3);
                        headMap.put("cookie", "ywkey=" + ywKey3);
                        headMap.put("ckey", CommonConfig.toCaseMask(ywKey3));
                        userId = userId4;
                        break;
                    }
                default:
                    userId = null;
                    break;
            }
        }
        headMap.put("sid", sid);
        headMap.put("qrsn", cid);
        headMap.put("qrsn_new", newCid);
        headMap.put("nosid", "1");
        headMap.put("c_platform", "android");
        headMap.put("os", OSUtils.getOsName());
        headMap.put("c_version", "xxreader_2.3.15.888_android");
        headMap.put("mversion", Version.getVersionName(ReaderApplication.getApplicationImp()));
        headMap.put("ua", Config.SysConfig.getUserAgent());
        headMap.put("channel", channelContent);
        headMap.put("safekey", CommonConfig.getLoginSign(ReaderApplication.getApplicationImp()));
        headMap.put("supportTS", "3");
        headMap.put("gselect", String.valueOf(Config.UserConfig.getGSelect(ReaderApplication.getApplicationImp())));
        headMap.put("server_sex", String.valueOf(Config.UserConfig.getServerSex(ReaderApplication.getApplicationImp())));
        headMap.put("themeid", String.valueOf(Config.UserConfig.getThemeId(ReaderApplication.getApplicationImp())));
        String tinkerId = Config.PatchConfig.tinkerId;
        // A null tinker id is sent as an empty string, so the key is always present.
        headMap.put("tinkerid", tinkerId == null ? "" : tinkerId);
        headMap.put("supportmh", "1");
        // rcmd is "1" only when the recommend state equals 1 and trial mode is off; in every other
        // case it is "0".
        headMap.put("rcmd", Config.UserConfig.getRecommendState(null) == 1 && !CommonConfig.isTrialMode() ? "1" : "0");
        headMap.put("qrtm", String.valueOf(timestamp));
        headMap.put("qrem", appendParam2);
        // Guests and unlisted login types sign with "0", so the signature input always has a user
        // segment.
        if (TextUtils.isEmpty(userId)) {
            userId = "0";
        }
        headMap.put("qrsy", CommonConfig.md5Join("xxreader_2.3.15.888_android", channelContent, userId, EasyEncrypt.getSignKey(), timestamp, appendParam2));
        headMap.put("trustedid", CommonConfig.buildSign(userId, cid, appendParam2, "xxreader_2.3.15.888_android", channelContent, timestamp));
        if (YoungerModeUtil.isYoungerModeOn()) {
            headMap.put("youngerMode", "1");
        } else {
            headMap.put("youngerMode", "0");
        }
        // putAll replaces shared keys, so the final loginType, channel, qrsn, youngerMode, qrsy,
        // qrtm, qrem, rcmd and ua come from buildBasicHeaders instead of the values set above.
        headMap.putAll(buildBasicHeaders());
        return headMap;
    }

    public static HashMap<String, String> buildBasicHeaders() {
        // Stays empty for guests and unlisted login types. Unlike buildFullHeaders, this method
        // signs with "" rather than "0".
        String userId = "";
        String cid = CommonConfig.SysConfig.getQimei(ReaderApplication.getApplicationImp());
        String newCid = CommonConfig.SysConfig.getQimeiNew(ReaderApplication.getApplicationImp());
        String channelContent = ChannelUtil.getChannel(ReaderApplication.getApplicationImp());
        LoginUser user = LoginManager.getLoginUser();
        HashMap<String, String> headMap = new HashMap<>();
        if (LoginManager.isLogin()) {
            headMap.put("loginType", LoginManager.normalizeType(user.getLoginTypeCode()));
            // All three instanceof branches put the same ywGuid and ywKey values, so the user
            // class does not change the output for the listed login types.
            switch (user.getLoginTypeCode()) {
                case 1:
                case 2:
                case 50:
                case 51:
                case 52:
                case 10:
                    if (user instanceof QQUserInfo) {
                        userId = user.getUserId();
                        headMap.put("ywGuid", userId);
                        headMap.put("ywKey", LoginConfig.getLoginKey());
                        break;
                    } else if (user instanceof WXUserInfo) {
                        userId = user.getUserId();
                        headMap.put("ywGuid", userId);
                        headMap.put("ywKey", LoginConfig.getLoginKey());
                        break;
                    } else {
                        headMap.put("ywKey", LoginConfig.getLoginKey());
                        userId = user.getUserId();
                        headMap.put("ywGuid", userId);
                        break;
                    }
                default:
                    userId = "";
                    break;
            }
        }
        headMap.put("channel", channelContent);
        String version = Version.getVersionName(ReaderApplication.getApplicationImp());
        headMap.put("version", version);
        headMap.put("platform", "android");
        headMap.put("product", "xxReader");
        headMap.put("traceId", UUID.randomUUID().toString());
        // qrsn and qrsn36 are left out entirely when the id is empty, instead of being sent blank.
        if (!TextUtils.isEmpty(cid)) {
            headMap.put("qrsn", cid);
        }
        if (!TextUtils.isEmpty(newCid)) {
            headMap.put("qrsn36", newCid);
        }
        if (YoungerModeUtil.isYoungerModeOn()) {
            headMap.put("youngerMode", "1");
        } else {
            headMap.put("youngerMode", "0");
        }
        // The timestamp and protocol flag are read once, so the qrsy signature and the qrtm and
        // qrem headers use the same values.
        int timeStamp = (int) (System.currentTimeMillis() / 1000L);
        String protocolFlag = ProtocalUtil.getProtocolFlag();
        headMap.put("qrsy", CommonConfig.md5Join(version, channelContent, userId, EasyEncrypt.getSignKey(), timeStamp, protocolFlag));
        headMap.put("qrtm", String.valueOf(timeStamp));
        headMap.put("qrem", protocolFlag);
        headMap.put("osVersion", Build.VERSION.RELEASE);
        // An empty or null model triggers a new lookup on the next call; a non-empty one is
        // reused.
        if (TextUtils.isEmpty(deviceModel)) {
            deviceModel = DeviceInfoMonitor.getModel();
        }
        headMap.put("deviceType", deviceModel);
        // The version code is a fixed 131, not read from the package.
        headMap.put("versionCode", String.valueOf(131));
        // If the bluetooth name lookup throws, the stack trace is printed and deviceName is
        // omitted; a null name is also omitted.
        try {
            String deviceName = DeviceInfoMonitor.getString(Init.applicationContext.getContentResolver(), "bluetooth_name");
            if (deviceName != null) {
                headMap.put("deviceName", deviceName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Here rcmd is the raw recommend state as text, without the trial-mode check that
        // buildFullHeaders applies.
        headMap.put("rcmd", String.valueOf(Config.UserConfig.getRecommendState(null)));
        headMap.put("net_type", YWNetUtil.getNetworkType(ReaderApplication.getApplicationImp()));
        headMap.put("ua", Config.SysConfig.getUserAgent());
        return toEncodingMap(headMap);
    }

    @Override
    public void addBasicHeader(HashMap<String, String> headers) {
        // A null map is ignored. Existing entries with the same keys are overwritten by the
        // freshly built values.
        if (headers != null) {
            headers.putAll(buildBasicHeaders());
            // Only the header names are logged; the values carry login keys
            Logger.d("initBasicHeader", headers.keySet().toString(), true);
        }
    }
}
