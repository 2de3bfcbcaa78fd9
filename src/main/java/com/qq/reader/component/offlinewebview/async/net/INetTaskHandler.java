package com.qq.reader.component.offlinewebview.async.net;

/**
 * Asks the server for the current offline package list; the app supplies it through Configuration.
 */
public interface INetTaskHandler {
    void checkVersion(NetTaskListener callback, String requestBody);
}
