/*
 * Gathers string key-value pairs about the signed-in user, the app and the device into one
 * HashMap. buildCookieMap starts from buildLoginCookies and adds fixed app entries, a device id
 * from config, and test-environment and dark-mode flags as "1"/"0". It then copies the basic
 * request headers, adding URL-encoded copies of their deviceName and deviceType. Entries are added
 * in that order, so a later key replaces an earlier one with the same name.
 */
package com.qq.reader.common.web.js.core;

import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.readertask.ordinal.ReaderNetTaskHeaderProvider;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.login.client.api.define.LoginConfig;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.Debug;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class CookiesManager {

    public static HashMap<String, String> buildCookieMap() {
        HashMap<String, String> map = new HashMap<>();
        map.putAll(buildLoginCookies());
        map.put("appid", "57");
        map.put("areaid", "3");
        map.put("qrsn_new", CommonConfig.SysConfig.getQimeiNew(ReaderApplication.getApplicationImp()));
        map.put("debug", Debug.isTestEnvironment() ? "1" : "0");
        map.put("nightMode", NightModeUtil.isDarkMode() ? "1" : "0");
        // Header entries go in last with putAll, so a header sharing a key with any entry above
        // overrides it; a null or empty header map adds nothing.
        HashMap<String, String> headers = ReaderNetTaskHeaderProvider.buildBasicHeaders();
        if (headers != null && headers.size() > 0) {
            String devcieName = headers.get("deviceName");
            String deviceType = headers.get("deviceType");
            if (!TextUtils.isEmpty(devcieName)) {
                // UTF-8 form encoding turns spaces into '+' and non-ASCII characters into %XX
                // escapes, e.g. "My Phone" becomes "My+Phone"; the raw value still arrives under
                // the header's own key through putAll.
                try {
                    map.put("deviceNameEncoded", URLEncoder.encode(devcieName, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(deviceType)) {
                try {
                    map.put("deviceTypeEncoded", URLEncoder.encode(deviceType, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            map.putAll(headers);
        }
        return map;
    }

    /**
     * Returns an empty map when nobody is logged in or the login user is null; otherwise it always
     * adds loginType from normalizeType, then fields chosen by the raw type code.
     */
    public static HashMap<String, String> buildLoginCookies() {
        HashMap<String, String> map = new HashMap<>();
        if (LoginManager.isLogin()) {
            LoginUser loginUser = LoginManager.getLoginUser();
            if (loginUser != null) {
                int loginType = loginUser.getLoginTypeCode();
                map.put("loginType", LoginManager.normalizeType(loginType));
                // Codes 1 and 2 put the nickname under ywguid and the user id under ywkey, plus
                // timi from config or usid from LoginConfig respectively; 10 uses uid/usid
                // instead; 50, 51 and 52 set all four; any other code adds nothing beyond
                // loginType.
                switch (loginType) {
                    case 1:
                        map.put("timi", Config.SysConfig.getTimi(ReaderApplication.getApplicationImp()));
                        map.put("ywguid", loginUser.getNickname());
                        map.put("ywkey", loginUser.getUserId());
                        break;
                    case 2:
                        map.put("ywguid", loginUser.getNickname());
                        map.put("ywkey", loginUser.getUserId());
                        map.put("usid", LoginConfig.getUsid());
                        break;
                    case 10:
                        map.put("uid", loginUser.getNickname());
                        map.put("usid", loginUser.getUserId());
                        break;
                    case 50:
                    case 51:
                    case 52:
                        map.put("ywguid", loginUser.getNickname());
                        map.put("ywkey", loginUser.getUserId());
                        map.put("uid", loginUser.getNickname());
                        map.put("usid", loginUser.getUserId());
                        break;
                }
            }
        }
        return map;
    }
}
