/*
 * A lazily built singleton that turns each ErrorInfo into JSON, logs it, and queues an upload task
 * on the shared task handler. When the request finishes, the outcome is only logged; nothing is
 * retried.
 */
package com.qq.reader.common.exception;

import android.content.Context;

import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderNetListenerTask;
import com.ixlefen.component.task.ordinal.ReaderNetTaskListener;
import com.qq.reader.component.logger.Logger;

import java.io.InputStream;

/**
 * Uploads the errors users meet (ErrorInfo, as JSON) through the exception-upload request
 * (UploadExceptionTask); each report is also written to the log.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static volatile ErrorReporter instance;
    private final Context context;

    private ErrorReporter(Context context) {
        this.context = context;
    }

    public static ErrorReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (ErrorReporter.class) {
                if (instance == null) {
                    // Keeps the application context rather than the caller's, so the singleton
                    // holds no activity. The volatile field with the second null check ensures
                    // only one instance is built across threads.
                    instance = new ErrorReporter(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void report(ErrorInfo info) {
        if (info == null) {
            // A null report is dropped silently, with no log entry.
            return;
        }
        // The JSON body is built now, on the calling thread, so changes made to info after report
        // returns do not reach the upload.
        final String body = info.toJson().toString();
        Logger.e(TAG, "report " + body, true);
        ReaderTaskHandler.getInstance().addTask(new UploadExceptionTask(new ReaderNetTaskListener() {
            @Override
            public void onConnectionReceiveData(ReaderNetListenerTask task, InputStream inputStream, long contentLength) {
                Logger.i(TAG, "report sent");
            }

            @Override
            public void onConnectionError(ReaderNetListenerTask task, Exception e) {
                Logger.e(TAG, "report failed: " + e);
            }
        }, body));
    }
}
