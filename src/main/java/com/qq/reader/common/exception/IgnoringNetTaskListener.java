/*
 * Network task listener whose two callbacks have empty bodies, so connection errors and received
 * responses are both discarded; only code in this package can construct it.
 */
package com.qq.reader.common.exception;

import com.ixlefen.component.task.ordinal.ReaderNetListenerTask;
import com.ixlefen.component.task.ordinal.ReaderNetTaskListener;

import java.io.InputStream;

class IgnoringNetTaskListener implements ReaderNetTaskListener {
    IgnoringNetTaskListener() {
    }

    @Override
    public void onConnectionError(ReaderNetListenerTask readerProtocolTaskhandler, Exception e) {
    }

    @Override
    public void onConnectionReceiveData(ReaderNetListenerTask readerProtocolTaskhandler, InputStream inputStream, long httpStatus) {

    }
}
