/*
 * Uploads a single comment picture with an HTTP PUT to the full URL from a TencentToken. Only the
 * first entry of the upload list is read, for headers, body and result. Headers are rebuilt from
 * that file's size, the current GMT time and the host of the token's base URL. The body is the raw
 * file sent with the entry's content type. On a 200 response the entry's uploaded URL is set
 * before the parent class finishes.
 */
package com.qq.reader.module.sns.bookcomment.imgs.upload;

import android.net.Uri;

import com.ixlefen.component.businesstask.ordinal.ReaderUploadTask;
import com.ixlefen.component.businesstask.ordinal.ReaderUploadTaskListener;
import com.ixlefen.component.businesstask.ordinal.UploadFileData;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommentPicUploadTask extends ReaderUploadTask {
    private TencentUploadParameter.TencentToken token;

    public CommentPicUploadTask(List<UploadFileData> uploadBeanList, ReaderUploadTaskListener taskListener, TencentUploadParameter.TencentToken token) {
        super(uploadBeanList, taskListener);
        this.token = token;
        // mUrl, the request target held by the parent class, is set from the token's full URL.
        this.mUrl = token.getUrl();
    }


    @Override
    protected void refreshHeader(HashMap<String, String> headers) {
        // Clearing drops headers left from earlier calls, so only these three remain in the map.
        headers.clear();
        //必填头标
        File file = new File(mUploadBeanList.get(0).getFilePath());
        // Content-Length is taken from the file on disk; a missing file gives length 0.
        headers.put("Content-Length", String.valueOf(file.length()));
        headers.put("Date", new Date().toGMTString());
        headers.put("Host", Uri.parse(token.getBaseUrl()).getHost());

    }

    @Override
    protected void bindMethod(Request.Builder builder) {
        builder.put(getRequestBody());
    }

    @Override
    protected RequestBody getRequestBody() {
        RequestBody filecontent = RequestBody.create(MediaType.parse(mUploadBeanList.get(0).getContentType()),
                new File(mUploadBeanList.get(0).getFilePath()));

        return filecontent;
    }

    @Override
    protected void onFinish(Response response) {
        if (response.code() == 200) {
            // Only on HTTP 200 the entry gets baseUrl + "/" + its file name, set before
            // super.onFinish runs.
            mUploadBeanList.get(0).setUploadedUrl(token.getBaseUrl() + "/" + mUploadBeanList.get(0).getFileName());
        }

        super.onFinish(response);
    }


}
