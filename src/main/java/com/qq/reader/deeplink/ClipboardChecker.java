/*
 * Reads the first clipboard item as text, recognises clip codes through URLCenter and opens them.
 * checkAndOpenClipboardUrl reads, matches, clears and then executes. hasClipboardMatch reads
 * through the application context. Clearing replaces the clipboard with an empty plain-text clip.
 */
package com.qq.reader.deeplink;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.component.logger.Logger;
import com.tencent.qmethod.pandoraex.monitor.ClipboardMonitor;
import com.xx.reader.ReaderApplication;
import com.xx.reader.utils.ClipboardUtil;

/**
 * 剪贴板相关检查
 */
public class ClipboardChecker {

    /**
     * 判断剪贴板中是否有Qurl，有则清空剪贴板并执行，执行成功返回true，否则返回false
     */
    public static boolean checkAndOpenClipboardUrl(Activity activity) {
        if (activity == null) {
            return false;
        }
        String qurl = readClipboardUrl(activity);
        // Clearing comes before execution, so the clipboard is emptied even when executing the URL
        // throws and false is returned.
        if (URLCenter.isMatchOnlyClipCode(qurl)) {
            clearClipboard(); //清空内容
            try {
                URLCenter.excuteURL(activity, qurl);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 是否有Qurl在剪贴板
     */
    public static boolean hasClipboardMatch(){
        String qurl = readClipboardUrl(ReaderApplication.getApplicationImp());
        return URLCenter.isMatchOnlyClipCode(qurl);
    }

    /**
     * 清除剪贴板
     */
    public static void clearClipboard() {
        clearClipboardManager(null, true);
    }

    /**
     * 清空剪贴板
     * @param clipboardManager 剪贴板对象 可传null
     * @param forceClear  是否强制清空 true:清空所有情况 false:只有剪贴板中不是Qurl才清空
     */
    public static void clearClipboardManager(@Nullable ClipboardManager clipboardManager,
                                             boolean forceClear) {
        try {
            ClipboardManager clip;
            if(clipboardManager == null){
                clip = ClipboardUtil.getClipboardManager(ReaderApplication.getApplicationImp(), false);
            }else{
                clip = clipboardManager;
            }
            // With forceClear false, this rereads the clipboard through the application context
            // rather than the passed manager, and keeps the clip when it holds a match.
            if(!forceClear && hasClipboardMatch()){
                return;
            }
            if (clip != null) {
                // An empty label and empty text replace the current clip.
                ClipData clipData = ClipData.newPlainText("","");
                ClipboardMonitor.setPrimaryClip(clip,clipData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 读取剪贴板中的Url
     */
    public static String readClipboardUrl(Context activity) {
        String retValue = null;
        if (activity != null) {
            try {
                ClipboardManager cm = ClipboardUtil.getClipboardManager(activity, true);
                if (cm != null) {
                    ClipData cd = ClipboardMonitor.getPrimaryClip(cm);
                    // Only the first item is read. A missing clip, no items or empty text leave
                    // the result null.
                    if (cd != null && cd.getItemCount() > 0) {
                        ClipData.Item item = cd.getItemAt(0);
                        if (item != null && !TextUtils.isEmpty(item.getText())) {
                            retValue = item.getText().toString();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The clipboard text, or null, is logged on every read.
        Logger.i("ClipboardChecker", "qurl = " + retValue);
        return retValue;
    }

}
