package com.ixlefen.component.imageloader.dispatch;

/** Download progress of an image: percent 0..100 and the bytes read so far of the total. */
public interface OnProgressListener {
    void onProgress(boolean isFinished, int percent, long bytesRead, long totalBytes);
}
