/*
 * Builds the common parameter map for pay requests: session id, login identity keys that depend on
 * the login type, device ids, client and channel details, a seconds timestamp with two signatures
 * made from it, and the younger-mode flag. The params map stays null until buildPayParams runs, so
 * subclasses must call it before reading params.
 */
package com.qq.reader.cservice.buy;

import android.content.Context;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.utils.ChannelUtil;
import com.qq.reader.login.client.api.define.LoginConfig;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.utils.YoungerModeUtil;
import com.xx.reader.ReaderApplication;

import java.util.HashMap;

public class BasePayWorker extends Thread {

    /**
     * Application context, taken once in the constructor and used for the device ids, the channel
     * and both signatures.
     */
    private Context context;
    /**
     * Each buildPayParams call replaces this with a fresh map.
     */
    protected HashMap<String, String> params;

    public BasePayWorker() {
        context = ReaderApplication.getApplicationImp();
    }

    protected void buildPayParams() {
        String sid = "" + Config.SysConfig.getSid();
        // A sid of 0 means none and is sent as an empty value rather than "0".
        if (sid.equals("0"))
            sid = "";
        params = new HashMap<>();
        params.put("text_type", "1");
        params.put("sid", sid);

        LoginUser loginUser = LoginManager.getLoginUser();

        // Identity keys are added only when logged in. Code 2 differs from code 1 only by also
        // sending usid from LoginConfig. Codes 10, 50 and 51 send usid and uid instead, and any
        // other code adds no identity keys.
        if (LoginManager.isLogin()) {
            switch (loginUser.getLoginTypeCode()) {
                case 1: {
                    params.put("ywkey", loginUser.getUserId());
                    params.put("ywguid", loginUser.getNickname());
                    String casemask = CommonConfig.toCaseMask(loginUser.getUserId());
                    params.put("ckey", casemask);
                    break;
                }
                case 2: {
                    params.put("usid", LoginConfig.getUsid());
                    params.put("ywkey", loginUser.getUserId());
                    params.put("ywguid", loginUser.getNickname());
                    String casemask = CommonConfig.toCaseMask(loginUser.getUserId());
                    params.put("ckey", casemask);
                    break;
                }
                case 10:
                case 50:
                case 51:
                    params.put("usid", loginUser.getUserId());
                    params.put("uid", loginUser.getNickname());
            }
        }
        params.put("qrsn", CommonConfig.SysConfig.getQimei(context));
        params.put("qrsn_new", CommonConfig.SysConfig.getQimeiNew(context));
        params.put("nosid", "1");
        params.put("c_platform", "android");
        params.put("c_version", "xxreader_2.3.15.888_android");
        params.put("ua", Config.SysConfig.getUserAgent());
        params.put("channel", ChannelUtil.getChannel(context));
        // Put whether or not the user is logged in.
        params.put("loginType", LoginManager.normalizeType(loginUser.getLoginTypeCode()));

        // Seconds since the epoch. The one value feeds qrtm and both signatures below, so all
        // three agree.
        int utcTimeStamp = (int) (System.currentTimeMillis() / 1000);
        params.put("qrtm", String.valueOf(utcTimeStamp));
        // safekey
        params.put("safekey", CommonConfig.getLoginSignWithParam(context, utcTimeStamp));
        // trustedid
        params.put("trustedid", CommonConfig.getLoginSignLegacy(context, utcTimeStamp));
        // youngerMode is always present, either "1" or "0".
        if (YoungerModeUtil.isYoungerModeOn()) {
            params.put("youngerMode", "1");
        } else {
            params.put("youngerMode", "0");
        }
    }
}
