package com.qq.reader.cservice.download.book;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the download address of a whole book (BOOK_SERVER_URL "download", with the
 * book id and, when set, the format) and fills the result: status 0 with the address, format, pay
 * info, paid flag and expiry; status 1 when the book must be bought first; any other status (or a
 * failed request) is a failure. The listener hears which.
 */
public class DownloadUrlTask {
    private static final String TAG = "DownloadUrlTask";

    /** The server's status: the address came. */
    public static final int STATUS_OK = 0;
    /** The server's status: the book is not bought. */
    public static final int STATUS_NEED_BUY = 1;

    private final DownloadUrlResult result;
    private BookDownloadListener listener;

    /** context: the caller's; the request runs on the app's task handler. */
    public DownloadUrlTask(Context context, DownloadUrlResult result) {
        this.result = result;
    }

    public void setListener(BookDownloadListener listener) {
        this.listener = listener;
    }

    public void start() {
        StringBuilder url = new StringBuilder(OldServerUrl.BOOK_SERVER_URL).append("download?bid=")
                .append(result.getBookId());
        if (!TextUtils.isEmpty(result.getFormat())) {
            url.append("&format=").append(result.getFormat());
        }
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String jsonString, long totalSize) {
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    int status = obj.optInt("code", -1);
                    result.setStatus(status);
                    if (status == STATUS_OK) {
                        result.setDownloadUrl(obj.optString("downloadUrl", obj.optString("url")));
                        if (obj.has("format")) {
                            result.setFormat(obj.optString("format"));
                        }
                        result.setPayInfo(obj.optString("payInfo", null));
                        result.setPaid(obj.optInt("paid"));
                        result.setExpireTime(obj.optLong("expireTime"));
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "bad answer for " + result.getBookId() + ": " + e.getMessage());
                    result.setStatus(-1);
                }
                notifyListener();
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                Logger.e(TAG, "request failed for " + result.getBookId() + ": " + (e == null ? "" : e.getMessage()));
                result.setStatus(-1);
                notifyListener();
            }
        });
        task.setUrl(url.toString());
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private void notifyListener() {
        if (listener == null) {
            return;
        }
        if (result.getStatus() == STATUS_OK && !TextUtils.isEmpty(result.getDownloadUrl())) {
            listener.getDownloadUrlSuccess(result);
        } else if (result.getStatus() == STATUS_NEED_BUY) {
            listener.getDownloadUrlNeedBuy(result);
        } else {
            listener.getDownloadUrlFailed(result);
        }
    }
}
