/*
 * Builds a JSON protocol request to the attribution URL whose headers carry device identification.
 * getBasicHeader adds URL-encoded web-view and system user agents to mHeaders, falling back to
 * empty values on any failure. Only when Config allows device-info collection does it also add the
 * Android ID, OAID, SIM serial, CPU serial and system info.
 */
package com.qq.reader.common.readertask.protocol;

import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.SysUtil;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.tracker.AndroidTracker;

import java.net.URLEncoder;
import java.util.HashMap;

public class AttributionTask extends ReaderProtocolJSONTask {

    public AttributionTask(
            ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        mUrl = OldServerUrl.ATTRIBUTION_URL;
    }

    @Override public HashMap<String, String> getBasicHeader() {
        // The return value is discarded. Every header added below goes into mHeaders, which is
        // what this method returns.
        super.getBasicHeader();
        // str starts empty and is the fallback for both user-agent headers and for oaid. It is
        // reassigned only after the user-agent blocks, so their fallbacks stay empty.
        String str = "";
        try {
            String ua = AndroidTracker.getWebUserAgent(ReaderApplication.getApplicationImp());
            mHeaders.put("WebViewUA", URLEncoder.encode(ua,"utf-8"));
        } catch (Throwable e) {
            Logger.w("CommonAllTask", e.getMessage());
            mHeaders.put("WebViewUA",str);
        }

        try {
            String sysua = AndroidTracker.getSystemUserAgent();
            mHeaders.put("sysua", URLEncoder.encode(sysua,"utf-8"));
        } catch (Throwable e) {
            Logger.w("CommonAllTask", e.getMessage());
            mHeaders.put("sysua",str);
        }
        if(Config.canCollectDeviceInfo()) {
            mHeaders.put("androidId",
                    Config.SysConfig.getAndroidId(ReaderApplication.getApplicationImp(), true));
            String oaid = Config.SysConfig.getOaid(ReaderApplication.getApplicationImp());
            // A null OAID is sent as an empty string, and onOaidObtained runs only when a
            // non-empty value was found.
            if (oaid != null) {
                str = oaid;
            }
            mHeaders.put("oaid", str);
            if (!TextUtils.isEmpty(str)) {
                Config.SysConfig.onOaidObtained(ReaderApplication.getApplicationImp());
            }
            mHeaders.put("simSerial", SysUtil.getSimSerial(ReaderApplication.getApplicationImp()));
            mHeaders.put("cpuSerial", SysUtil.getCpuSerial());
            mHeaders.put("systemInfo", SysUtil.getSystemInfo());
        }
        return mHeaders;
    }


    @Override protected boolean interuptNoConn() {
        return true;
    }
}
