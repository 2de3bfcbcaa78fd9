package com.xx.reader.virtualcharacter.ui.transfer;

/**
 * 监听进度的接口
 */
public interface UpLoadProgressListener {
    //开始
    void onStart();

    /**
     * @param progress  已经上传的的大小
     * @param total     总大小
     * @param done      是否上传完成
     */
    void onProgress(long progress, long total, boolean done);

    //失败
    void onFailed(int errorCode, String msg);

    //成功
    void onSucceed();

}
