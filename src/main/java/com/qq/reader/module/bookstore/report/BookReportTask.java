/*
 * Builds a GET address from the book id, chapter id and report type, and queues it on the shared
 * task handler. The JSON reply, or the network error, becomes one toast. The activity is held only
 * weakly, so a pending request does not keep a closed screen in memory. The toast is dropped when
 * that screen is gone or finishing.
 */
package com.qq.reader.module.bookstore.report;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Reports a book (and the chapter being read) to the server from the reading page's top bar menu,
 * then tells the user the outcome with a toast on the reporting screen.
 */
public class BookReportTask {

    /**
     * The trailing "?" lets the query pairs be appended directly.
     */
    public static final String BOOK_REPORT_URL = OldServerUrl.SERVER_URL + "book/report?";

    private final WeakReference<Activity> activityRef;
    private final String bookId;

    public BookReportTask(Activity activity, String bookId) {
        this.activityRef = new WeakReference<>(activity);
        this.bookId = bookId;
    }

    /**
     * Sends the report of the given type for the chapter ccid of this book.
     */
    public void report(int reportType, long ccid) {
        // showToast posts to the UI thread, so these callbacks work on whatever thread delivers
        // them.
        ReportTask task = new ReportTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String data, long contentLength) {
                String msg = null;
                boolean ok = false;
                try {
                    JSONObject json = new JSONObject(data);
                    // Only code 0 counts as success; a reply without a code defaults to -1 and
                    // counts as failure.
                    ok = json.optInt("code", -1) == 0;
                    msg = json.optString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A message from the server always wins: {"code":3,"msg":"x"} shows "x", while
                // {"code":0} shows the built-in success text.
                if (TextUtils.isEmpty(msg)) {
                    msg = ok ? "举报成功，我们会尽快处理" : "举报失败，请稍后重试";
                }
                showToast(msg);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                showToast("网络异常，请稍后重试");
            }
        }, BOOK_REPORT_URL + "bid=" + bookId + "&ccid=" + ccid + "&type=" + reportType);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private void showToast(final String msg) {
        final Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static class ReportTask extends ReaderProtocolJSONTask {
        ReportTask(ReaderJSONNetTaskListener listener, String url) {
            super(listener);
            // Sets the inherited mUrl to the address built in report.
            mUrl = url;
        }
    }
}
