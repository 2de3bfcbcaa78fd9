package com.ixlefen.component.businesstask.ordinal;

/** Receives the text answer of a {@link ReaderProtocolTask}, or its error. Called on the net thread. */
public interface NetTaskListener {
    void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength);

    void onConnectionError(ReaderProtocolTask task, Exception e);
}
