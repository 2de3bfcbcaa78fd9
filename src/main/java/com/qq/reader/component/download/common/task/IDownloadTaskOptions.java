/*
 * Per-task download settings with a package-private constructor, so instances come from this
 * package. copyFrom ignores null.
 */
package com.qq.reader.component.download.common.task;

public class IDownloadTaskOptions {
    public boolean wifiOnly;
    public boolean deleteRecordOnFinish = true; //任务完成后是否删除数据记录

    IDownloadTaskOptions() {
    }

    public void copyFrom(IDownloadTaskOptions options) {
        if (options != null) {
            this.wifiOnly = options.wifiOnly;
            this.deleteRecordOnFinish =options.deleteRecordOnFinish;
        }
    }
}
