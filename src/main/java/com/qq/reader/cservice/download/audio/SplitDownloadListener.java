package com.qq.reader.cservice.download.audio;

import android.os.Bundle;

/**
 * Hears a SplitDownloadTask: its status (SplitDownloadTask.STATUS_*), its progress, and how it ends
 * (finished with code 0, or stopped with one of the SplitDownloadTask.STOP_* codes).
 */
public interface SplitDownloadListener {

    /** Bytes in the file so far of totalBytes (0 while unknown); false asks the task to stop. */
    boolean onDownloadProgress(Bundle bundle, long progressBytes, long totalBytes);

    /** Bytes taken over from an earlier partial file (copied) and bytes the server skipped. */
    void onCopyProgress(long copied, long skiped);

    void onStatusChanged(int code);

    void onDownloadStop(int code, Bundle data);

    void onDownloadFinish(int code, Bundle data);
}
