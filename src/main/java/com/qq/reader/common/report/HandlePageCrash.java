/*
 * Tracks crashes per page name through a crash message and an on/off switch kept in
 * Config.PageCrashHandlerConfig. Each instance registers itself with PageCrashRegister when it is
 * constructed. startMonitoring reports whether an earlier run left the switch on with a message,
 * then resets both. While the switch is 1, handleCrash stores a short summary, and the pause,
 * resume and release calls flip the switch.
 */
package com.qq.reader.common.report;

import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class HandlePageCrash implements IBuglyCrashMessage{

    public static String getCrashCode(String param) {
        return Config.PageCrashHandlerConfig.getCrashMessage(param);
    }

    public static int getCrashSwitch(String param) {
        return Config.PageCrashHandlerConfig.getCrashState(param);
    }

    public static void saveCrashMessage(String param, String crashMsg) {
        Config.PageCrashHandlerConfig.setCrashMessage(param, crashMsg);
    }

    public static void saveCrashState(String param, int open) {
        Config.PageCrashHandlerConfig.setCrashState(param, open);
    }

    private final String pageName;

    public HandlePageCrash(String pageName) {
        this.pageName = pageName;
        register();
    }

    /**
     * Sends a page_crash event through RDM.stat carrying isCrash and these params; the stored
     * crash code is attached and logged only when isCrash is true.
     */
    private void reportCrash(boolean isCrash) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("pageType", pageName);
        params.put("A97", pageName);
        params.put("userId", ReportParam.getInstance().getUserId());
        params.put("isCrash", String.valueOf(isCrash));
        if (isCrash) {
            params.put("code", getCrashCode(pageName));
            Logger.e("HandlePageCrash", pageName+getCrashCode(pageName));
        }

        RDM.stat("page_crash", isCrash, 0L, 0L, params, ReaderApplication.getApplicationImp());
    }

    public void register() {
        PageCrashRegister.getInstance().register(this);
    }

    public void handleCrash(int crashType, String errorType, String errorMessage, String stackTrace) {
        // Nothing is stored while the switch is off, as after pauseCapture or release, or when any
        // crash field is null.
        if (stackTrace == null || errorType == null || errorMessage == null || getCrashSwitch(pageName) != 1) {
            return;
        }
        String[] trace = stackTrace.split("\n");
        StringBuilder crashMsg = new StringBuilder();
        crashMsg.append("crashType: ").append(crashType).append("/");
        crashMsg.append("errorType: ").append(errorType).append("/");
        crashMsg.append("errorMessage: ").append(errorMessage);
        // Keeps only the first two stack lines: type 2, error NPE, message x and trace "a\nb\nc"
        // give "crashType: 2/errorType: NPE/errorMessage: x/stack: a/b". A one-line or empty trace
        // is appended whole.
        if (trace != null && trace.length >= 2) {
            crashMsg.append("/").append("stack: ").append(trace[0]).append("/").append(trace[1]);
        } else {
            crashMsg.append("/").append("stack: ").append(stackTrace);
        }
        saveCrashMessage(pageName, crashMsg.toString());
        Logger.e("HandlePageCrash", "onBuglyCrashHandleStart--crashMsg: "+crashMsg);
    }

    public void startMonitoring() {
        // Reporting has to come before the reset below, or the message and switch left by an
        // earlier crash would be wiped before being read.
        reportCrash(getCrashSwitch(pageName) == 1 && !TextUtils.isEmpty(getCrashCode(pageName)));
        saveCrashMessage(pageName, "");
        saveCrashState(pageName, 1);
    }

    public void release() {

        saveCrashState(pageName, 0);
        PageCrashRegister.getInstance().unregister(this);
    }

    public void resumeCapture(){
        saveCrashState(pageName, 1);
    }

    public void pauseCapture(){
        saveCrashState(pageName, 0);
    }
}
