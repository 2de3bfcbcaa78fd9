package com.qq.reader.common.imagepicker.imgzip;

import java.io.File;

/**
 * What ImageZipper's main-thread handler reports: the start, the compressed file, an error, the end.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable throwable);

    void onComplete();
}
