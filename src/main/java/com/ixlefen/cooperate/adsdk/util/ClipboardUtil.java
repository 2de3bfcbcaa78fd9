/*
 * Puts plain text on the system clipboard by handing the clip to the monitor wrapper instead of
 * setting it on the clipboard manager directly.
 */
package com.ixlefen.cooperate.adsdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.tencent.qmethod.pandoraex.monitor.ClipboardMonitor;

public class ClipboardUtil {

    /**
     * 复制到剪切板
     */
    public static void copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("", text);
            ClipboardMonitor.setPrimaryClip(clipboardManager, clipData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
