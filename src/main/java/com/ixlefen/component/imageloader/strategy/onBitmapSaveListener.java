package com.ixlefen.component.imageloader.strategy;

/** Progress of saving an image to a file: start, the saved path, or the failure message. */
public interface onBitmapSaveListener {
    void onStart();

    void onSuccess(String path);

    void onFail(String msg);
}
