package com.qq.reader.component.download.custom;

/**
 * Where the download component writes its log (set by the app through QRDownloadPluginManager.setLog).
 */
public interface ILog {
    void verbose(String tag, String message);

    void error(String tag, String message);

    void error(String tag, String message, Exception e);

    void warn(String tag, String message);

    void debug(String tag, String message);
}
