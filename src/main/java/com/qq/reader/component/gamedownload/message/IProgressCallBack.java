/*
 * Receives the task that each timer tick takes from the update queue.
 */
package com.qq.reader.component.gamedownload.message;

import com.qq.reader.component.gamedownload.cservice.DownloadTask4Game;

public interface IProgressCallBack {
    void onProgress(DownloadTask4Game task);

}
