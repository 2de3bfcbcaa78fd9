/*
 * Uploads the batches the DataReporter hands over, behind a report gate. Until enableAndFlush is
 * called, upload keeps only the newest batch and returns. enableAndFlush opens the gate and
 * resends that batch. With the gate open, upload joins the batch items into one array string,
 * encodes it with StringCodec and sends it in a ReportIssueTask. The reply or error becomes
 * onUploadSuccess or onUploadFailed for the same key on DataReportHandler.
 */
package com.qq.reader.apm.datareporter;

import base.util.text.codec.StringCodec;

import android.content.Context;

import com.iget.datareporter.IReport;
import com.qq.reader.apm.async.listener.APMProtocalTaskListener;
import com.qq.reader.apm.async.task.APMTaskHandler;
import com.qq.reader.apm.async.task.basic.APMProtocalTask;
import com.qq.reader.apm.async.task.sub.ReportIssueTask;
import com.qq.reader.apm.log.YAPMLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultReportImp implements IReport {

    private Context context;
    /**
     * Key of the held batch. It is read and written only under the lock on this object.
     */
    private volatile long pendingKey;
    /**
     * Held batch, or null when no batch is held.
     */
    private volatile byte[][] pendingData;
    /**
     * Starts false and is only ever set to true, by enableAndFlush.
     */
    private volatile boolean allowReport;

    public DefaultReportImp(Context context) {
        this.context = context;
    }

    @Override
    public void upload(final long key, byte[][] data) {
        // Only the latest held batch is kept. A later call before enableAndFlush replaces the
        // earlier key and data, and the earlier key is reported as failed.
        boolean held = false;
        // The replaced batch is copied out under the lock, so onUploadFailed is called after the
        // lock is released.
        long droppedKey = 0;
        byte[][] droppedData = null;
        synchronized (this) {
            if (!allowReport) {
                held = true;
                droppedKey = pendingKey;
                droppedData = pendingData;
                pendingKey = key;
                pendingData = data;
            }
        }
        if (held) {
            // A null pendingData means no earlier batch was held, so there is no key to report as
            // failed.
            if (droppedData != null) {
                DataReportHandler.getInstance().onUploadFailed(droppedKey);
            }
            YAPMLog.info("YAPM.DefaultReportImp", "Developer not allow to report data，waiting. key is [%d]", key);
            return;
        }

        // An empty batch is acknowledged as a success at once, with no request sent.
        if (data.length > 0) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("[");
            // Items are joined as JSON array elements. Example: byte arrays holding {"a":1} and
            // {"b":2} give [{"a":1},{"b":2}].
            for (int i = 0; i < data.length; i++) {
                strBuilder.append(new String(data[i]));
                if (i != data.length - 1) {
                    strBuilder.append(",");
                }
            }
            strBuilder.append("]");
            YAPMLog.debug("YAPM.DefaultReportImp", "size:%s", data.length);
            YAPMLog.debug("YAPM.DefaultReportImp", strBuilder.toString());

            sendIssue(key, StringCodec.encode(strBuilder.toString()));
        } else {
            DataReportHandler.getInstance().onUploadSuccess(key);
        }
    }

    public void enableAndFlush() {
        long key;
        byte[][] data;
        synchronized (this) {
            // Opening the gate and taking the held batch happen under the same lock that upload
            // checks. A racing upload call is therefore either held and taken here, or sees the
            // gate already open, so no batch is stranded.
            allowReport = true;
            key = pendingKey;
            data = pendingData;
            // Cleared before the retry, so the held batch is sent only once.
            pendingKey = 0;
            pendingData = null;
        }
        if (data != null) {
            // allowReport is now true, so this call skips the hold branch and sends the batch.
            upload(key, data);
        }
    }

    private void sendIssue(final long key, String issueString) {
        ReportIssueTask reportIssueTask = new ReportIssueTask(context, new APMProtocalTaskListener() {
            @Override
            public void onSuccess(APMProtocalTask task, String msg) {
                YAPMLog.debug("YAPM.DefaultReportImp", "ReaderIssueReportTask ,onConnectionRecieveData:" + msg);
                try {
                    JSONObject object = new JSONObject(msg);
                    // optInt yields 0 when "code" is absent, so a JSON reply without a code counts
                    // as success.
                    int code = object.optInt("code");
                    if (code == 0) {
                        DataReportHandler.getInstance().onUploadSuccess(key);
                    }else{
                        DataReportHandler.getInstance().onUploadFailed(key);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not a JSON object marks the batch as failed.
                    DataReportHandler.getInstance().onUploadFailed(key);
                }
            }

            @Override
            public void onError(APMProtocalTask task, Exception exception) {
                YAPMLog.debug("YAPM.DefaultReportImp", "ReaderIssueReportTask ,onConnectionError");
                // A transport error also marks the batch as failed, under the same key.
                DataReportHandler.getInstance().onUploadFailed(key);
            }
        }, issueString);

        APMTaskHandler.getInstance().execute(reportIssueTask);
    }
}
