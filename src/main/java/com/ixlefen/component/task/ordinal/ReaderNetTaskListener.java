package com.ixlefen.component.task.ordinal;

import java.io.InputStream;

/** Receives the raw response stream of a {@link ReaderNetListenerTask}. */
public interface ReaderNetTaskListener {
    void onConnectionReceiveData(ReaderNetListenerTask task, InputStream inputStream, long contentLength);

    void onConnectionError(ReaderNetListenerTask task, Exception e);
}
