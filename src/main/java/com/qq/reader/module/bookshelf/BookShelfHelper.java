package com.qq.reader.module.bookshelf;

import com.qq.reader.activity.ReaderBaseActivity;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import java.util.Collections;

/**
 * Shelf actions that the reading page offers for the book it shows: turning private reading on or
 * off for one book. The work (network check, login first, the request) is done by
 * {@link BookReadPrivateHelper}; afterLogin runs once a login that the action asked for succeeds.
 */
public class BookShelfHelper {

    public static void setPrivate(ReaderBaseActivity activity, long bookId, NetTaskListener listener,
                                  Runnable afterLogin) {
        BookReadPrivateHelper.openReadPrivate(activity, Collections.singletonList(bookId), wrap(listener),
                afterLogin);
    }

    public static void cancelPrivate(ReaderBaseActivity activity, long bookId, NetTaskListener listener,
                                     Runnable afterLogin) {
        BookReadPrivateHelper.closeReadPrivate(activity, Collections.singletonList(bookId), wrap(listener),
                afterLogin);
    }

    private static ReaderJSONNetTaskListener wrap(final NetTaskListener listener) {
        if (listener instanceof ReaderJSONNetTaskListener) {
            return (ReaderJSONNetTaskListener) listener;
        }
        return new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                if (listener != null) {
                    listener.onConnectionRecieveData(task, data, contentLength);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                if (listener != null) {
                    listener.onConnectionError(task, e);
                }
            }
        };
    }
}
