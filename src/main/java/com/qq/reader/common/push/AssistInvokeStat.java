package com.qq.reader.common.push;

import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.utils.osUtil.OSUtils;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.xx.reader.ReaderApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The fields of the wake-up statistics (id 118) that {@link AssistInvokeAppReceiver} (the app wakes
 * another one, action_type 1) and {@link AssistInvokeService} (another app woke this one, action_type 2)
 * report: the device ids, the log time, the system and the model, and the wake-up's result.
 */
public class AssistInvokeStat {

    /** The device id (qimei). */
    public static String getQimei() {
        return CommonConfig.SysConfig.getQimei(ReaderApplication.getApplicationImp());
    }

    /** The new device id, sent as qrsn_new as the other reports do. */
    public static String getQrsnNew() {
        return CommonConfig.SysConfig.getQimeiNew(ReaderApplication.getApplicationImp());
    }

    /** The time of the record, for example "2026-12-16 16:40:05". */
    public static String getLogTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** The device's system as the server headers name it, for example "android_14". */
    public static String getOs() {
        return OSUtils.getOsName();
    }

    public static String getModel() {
        return DeviceInfoMonitor.getModel();
    }

    /**
     * The result of a wake-up, read a while after it: 1 when the app's push channel holds a token
     * (the woken process registered its push), else 0.
     */
    public static int getWakeUpResult() {
        PushCertificate info = PushConstant.pushInfo;
        return info != null && !TextUtils.isEmpty(info.token) ? 1 : 0;
    }

    /** True while no wake-up may be reported: the device ids may only be read after the user agreed to the protocol. */
    public static boolean isReportForbidden() {
        return !Config.canCollectDeviceInfo();
    }
}
