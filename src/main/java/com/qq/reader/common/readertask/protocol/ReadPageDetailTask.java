/*
 * Fetches a book's simplified detail and relays the outcome to a DetailTaskListener instead of a
 * JSON listener. The task registers itself as its own network listener, then forwards received
 * data and errors with isCache set to false.
 */
package com.qq.reader.common.readertask.protocol;

import androidx.annotation.NonNull;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

public class ReadPageDetailTask extends ReaderProtocolJSONTask implements ReaderJSONNetTaskListener {

    private final DetailTaskListener detailListener;

    public ReadPageDetailTask(@NonNull DetailTaskListener listener, long bookId) {
        // No listener goes to the superclass because the task registers itself as the listener
        // just below.
        super(null);
        mUrl = OldServerUrl.BOOK_BASE_URL + "detailsimple/detail?bid=" + bookId;
        registerNetTaskListener(this);
        detailListener = listener;
    }

    @Override
    public void run() {
        super.run();
    }

    @Override
    public String getCustomVersionUrl(String url) {
        return super.getCustomVersionUrl(url);
    }

    @Override
    public boolean isTestServerEnvironment() {
        return super.isTestServerEnvironment();
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String data, long time) {
        // The network callback always passes isCache as false.
        detailListener.onDataReceived(data,false);
    }

    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception exception) {
        detailListener.onError(task, exception,false);
    }

    /**
     * Callback pair for detail results. The isCache flag separates cached data from live data, but
     * this task only sends false.
     */
    public interface DetailTaskListener {
        void onDataReceived(String data,boolean isCache);

        void onError(ReaderProtocolTask task, Exception e,boolean isCache);
    }
}
