package com.qq.reader.view;

/** Shows a progress value on a {@link ProgressHost}'s loading box. */
public class ProgressUtils {

    /** The progress in percent (clamped to 0..100), as the host's loading message, for example "45%". */
    public static void setProgress(ProgressHost host, int progress) {
        if (host == null) {
            return;
        }
        host.showPorgress(Math.max(0, Math.min(100, progress)) + "%");
    }
}
