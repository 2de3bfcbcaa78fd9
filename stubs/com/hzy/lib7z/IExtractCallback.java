// Stand-in for lib7z (7-Zip extraction, com.hzy.lib7z): progress callbacks of an extraction.
package com.hzy.lib7z;

public interface IExtractCallback {
    void onStart();
    void onGetFileNum(int fileNum);
    void onProgress(String name, long size);
    void onError(int errorCode, String message);
    void onSucceed();
}
