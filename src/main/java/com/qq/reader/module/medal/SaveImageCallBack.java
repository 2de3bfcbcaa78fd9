package com.qq.reader.module.medal;

/**
 * Outcome of saving a picture: the saved file's path, or the failure.
 */
public interface SaveImageCallBack {
    void saveImageSuccess(String path);

    void saveImageFail();
}
