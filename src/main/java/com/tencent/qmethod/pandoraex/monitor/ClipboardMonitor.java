/*
 * Wraps clipboard writes and reads so each call is logged through ApiCallRecorder and then passed
 * to the ClipboardManager unchanged.
 */
package com.tencent.qmethod.pandoraex.monitor;

import android.content.ClipData;
import android.content.ClipboardManager;

/** Clipboard reads and writes, recorded. */
public class ClipboardMonitor {
    public static void setPrimaryClip(ClipboardManager manager, ClipData clip) {
        // Recorded before the call, so an attempt is logged even if the call then throws.
        ApiCallRecorder.record("clipboard", "setPrimaryClip");
        manager.setPrimaryClip(clip);
    }

    public static ClipData getPrimaryClip(ClipboardManager manager) {
        ApiCallRecorder.record("clipboard", "getPrimaryClip");
        return manager.getPrimaryClip();
    }
}
