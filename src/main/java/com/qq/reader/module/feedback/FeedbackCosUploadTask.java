/*
 * Uploads one feedback file with an HTTP PUT to the token's full URL, sending the raw file bytes
 * as the body under the file's MIME type. The headers are rebuilt for each request from the file
 * length, the current time, the token host and the supplied extra map. On a 200 response, the file
 * URL is set to the configured feedback-log base plus the file name before the base class handles
 * the finish.
 */
package com.qq.reader.module.feedback;

import android.net.Uri;

import com.xx.reader.appconfig.OldFlavorConfig;
import com.ixlefen.component.businesstask.ordinal.ReaderUploadTask;
import com.ixlefen.component.businesstask.ordinal.ReaderUploadTaskListener;
import com.ixlefen.component.businesstask.ordinal.UploadFileData;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FeedbackCosUploadTask extends ReaderUploadTask {

    private final FeedbackCosToken token;
    /**
     * Extra headers, copied into the request last in refreshHeader.
     */
    private final Map<String, String> safetyMap;

    public FeedbackCosUploadTask(List<UploadFileData> uploadFileList,
                                 ReaderUploadTaskListener listener, FeedbackCosToken token, Map<String, String> map) {
        super(uploadFileList, listener);
        this.token = token;
        // Points the base task at the token's full URL, path and query included.
        this.mUrl = token.getUrl();
        this.safetyMap = map;
    }

    @Override
    protected void bindMethod(Request.Builder builder) {
        builder.put(getRequestBody());
    }

    @Override
    protected RequestBody getRequestBody() {
        // Only element 0 is used; an empty list throws IndexOutOfBoundsException.
        return RequestBody.create(MediaType.parse(mUploadBeanList.get(0).getMimeType()),
                new File(mUploadBeanList.get(0).getFilePath()));
    }

    @Override
    protected void onFinish(Response response) {
        if (response.code() == 200) {
            String baseUrl = OldFlavorConfig.feedbackLogUrl;
            // 上传成功，数据修改
            mUploadBeanList.get(0).setFileUrl(baseUrl + mUploadBeanList.get(0).getFileName());
        }
        super.onFinish(response);
    }

    @Override
    protected void refreshHeader(HashMap<String, String> header) {
        // Clearing removes any header left over from an earlier request.
        header.clear();
        File file = new File(mUploadBeanList.get(0).getFilePath());
        header.put("Content-Length", String.valueOf(file.length()));
        header.put("Date", new Date().toGMTString());
        header.put("Host", Uri.parse(token.getBaseUrl()).getHost());
        // Put last, so any same-named key here, such as Date or Host, replaces the value set
        // above.
        header.putAll(safetyMap);
    }
}
