/*
 * Contract for downloading a file into a directory and stopping it.
 */
package com.qq.reader.wxtts.request.net;

import java.util.Map;

public interface IDownloadManager {
    void stop();
    void download(String saveDir, int type, String downUrl, Map<String, String> params, String version, String fileName);
}
