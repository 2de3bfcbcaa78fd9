package com.qq.reader.statistics.task;

import com.qq.reader.statistics.StatisticsManager;
import com.qq.reader.statistics.utils.LogUtil;
import com.ixlefen.component.task.ordinal.ReaderNetListenerTask;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * A request of the selector to the statistics server (the endpoint the statistics configuration
 * names), run by TaskHandler: request gives the raw answer T, parse turns it into the result R that
 * the listener gets. Any exception on the way goes to the listener's failure call.
 */
public abstract class BaseTask<T, R> implements Runnable {

    private static final String TAG = "BaseTask";

    private BaseTaskListener<R> listener;

    /** Sets who hears the result. */
    public void c(BaseTaskListener<R> listener) {
        this.listener = listener;
    }

    protected abstract T request() throws Exception;

    protected abstract R parse(T raw) throws Exception;

    @Override
    public void run() {
        R result;
        try {
            result = parse(request());
        } catch (Exception e) {
            LogUtil.log(TAG, getClass().getSimpleName() + " failed: " + e.getMessage());
            if (listener != null) {
                listener.b(this, e);
            }
            return;
        }
        if (listener != null) {
            listener.a(this, result);
        }
    }

    /**
     * Posts the form (its null values left out) to path under the statistics endpoint and returns
     * the answer's "data" object; an answer whose "code" is not 0 fails with its "msg".
     */
    protected static JSONObject post(String path, Map<String, String> form) throws Exception {
        String endpoint = StatisticsManager.getInstance().getEndpoint();
        if (TextUtils.isEmpty(endpoint)) {
            throw new IllegalStateException("未配置统计服务地址");
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        String url = endpoint.endsWith("/") ? endpoint + path : endpoint + "/" + path;
        Request request = new Request.Builder().url(url).post(body.build()).build();
        try (Response response = ReaderNetListenerTask.getClient().newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("网络错误：" + response.code());
            }
            JSONObject answer = new JSONObject(responseBody.string());
            if (answer.optInt("code", -1) != 0) {
                throw new IOException(answer.optString("msg", "服务器返回错误"));
            }
            JSONObject data = answer.optJSONObject("data");
            return data != null ? data : new JSONObject();
        }
    }
}
