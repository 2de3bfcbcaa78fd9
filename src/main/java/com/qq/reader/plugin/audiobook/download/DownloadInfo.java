/*
 * Result of the probe request: the file's total byte length and whether byte ranges are accepted.
 */
package com.qq.reader.plugin.audiobook.download;

public class DownloadInfo {
    public long totalLength;
    public boolean supportSplit; // 当前文件是否支持断点续传

    @Override
    public String toString() {
        return "DownloadInfo{" + "totalLength=" + totalLength + ", isSupportSplit=" + supportSplit + '}';
    }
}
