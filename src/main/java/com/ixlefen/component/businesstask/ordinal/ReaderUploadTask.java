/*
 * Sends a list of local files to one URL as a single HTTP request and reports the outcome to a
 * listener. run collects headers through refreshHeader, lets bindMethod attach the method and
 * body, executes the call synchronously on the calling thread and hands the response to onFinish.
 * Every exception raised on that path goes to onUploadFailed instead. The file list given at
 * construction is passed back with each callback.
 */
package com.ixlefen.component.businesstask.ordinal;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to mUrl: by default a multipart POST with one part per file (its form name, file
 * name and MIME type). Subclasses change the method, body or headers. A 2xx answer reaches the
 * listener's onUploadSucceed with the response body; anything else onUploadFailed.
 */
public class ReaderUploadTask extends ReaderProtocolTask {
    /**
     * With a null or empty list the multipart body has no parts, and OkHttp's build() throws, so
     * run reports onUploadFailed without sending anything.
     */
    protected List<UploadFileData> mUploadBeanList;
    /**
     * Transient, so the listener is left out if the task is serialized.
     */
    protected transient ReaderUploadTaskListener mUploadListener;

    public ReaderUploadTask(List<UploadFileData> uploadBeanList, ReaderUploadTaskListener listener) {
        mUploadBeanList = uploadBeanList;
        mUploadListener = listener;
    }

    protected RequestBody getRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (mUploadBeanList != null) {
            for (UploadFileData data : mUploadBeanList) {
                File file = new File(data.getFilePath());
                // A MIME type that MediaType.parse cannot read gives null, and the part is sent
                // with no content type. A missing form name falls back to "file", and a missing
                // file name to the last segment of the path.
                MediaType type = data.getMimeType() == null ? null : MediaType.parse(data.getMimeType());
                builder.addFormDataPart(data.getFormName() == null ? "file" : data.getFormName(),
                        data.getFileName() == null ? file.getName() : data.getFileName(),
                        RequestBody.create(file, type));
            }
        }
        return builder.build();
    }

    protected void bindMethod(Request.Builder builder) {
        builder.post(getRequestBody());
    }

    protected void onFinish(Response response) {
        if (mUploadListener == null) {
            return;
        }
        // A 2xx answer without a body counts as a failure. The response is closed once onFinish
        // returns, so the stream must be read inside onUploadSucceed.
        if (response.isSuccessful() && response.body() != null) {
            mUploadListener.onUploadSucceed(response.body().byteStream(), mUploadBeanList);
        } else {
            // Example message: "http 404 " followed by mUrl.
            mUploadListener.onUploadFailed(new IOException("http " + response.code() + " " + mUrl), mUploadBeanList);
        }
    }

    @Override
    public void run() {
        // A task cancelled before it starts sends nothing and calls neither callback.
        if (isCancelled()) {
            return;
        }
        try {
            HashMap<String, String> headers = new HashMap<>();
            refreshHeader(headers);
            Request.Builder builder = new Request.Builder().url(mUrl);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // Null keys and values are skipped. header() replaces any earlier value with the
                // same name.
                if (e.getKey() != null && e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
            bindMethod(builder);
            // execute() blocks until the response arrives, and try-with-resources closes the
            // response afterwards.
            try (Response response = getClient().newCall(builder.build()).execute()) {
                onFinish(response);
            }
        } catch (Exception e) {
            if (mUploadListener != null) {
                mUploadListener.onUploadFailed(e, mUploadBeanList);
            }
        }
    }
}
