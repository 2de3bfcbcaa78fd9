/*
 * Uploads one comment-section image with an HTTP PUT whose body is the raw file, sending it to the
 * full URL of a decoded token. Only the first entry of the upload list is read, so the list must
 * not be empty.
 */
package com.xx.reader.common.upload;

import android.net.Uri;

import com.xx.reader.common.upload.bean.TencentUploadParameter;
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

/**
 * 书评区上传图片
 */
public class CommentPicUploadTask extends ReaderUploadTask {

    private TencentUploadParameter.TencentToken token;

    public CommentPicUploadTask(List<UploadFileData> mUploadBeanList, ReaderUploadTaskListener listener, TencentUploadParameter.TencentToken token) {
        super(mUploadBeanList, listener);
        this.token = token;
        mUrl = token.getUrl();
    }

    @Override
    protected void bindMethod(Request.Builder builder) {
        builder.put(getRequestBody());
    }

    @Override
    protected RequestBody getRequestBody() {
        return RequestBody.create(MediaType.parse(mUploadBeanList.get(0).getContentType()), new File(mUploadBeanList.get(0).getFilePath()));
    }

    @Override
    protected void onFinish(Response response) {
        if (response.code() == 200) {
            mUploadBeanList.get(0).setUploadedUrl(token.getBaseUrl() + "/" + mUploadBeanList.get(0).getFileName());
        }
        super.onFinish(response);

    }

    @Override
    protected void refreshHeader(HashMap<String, String> mHead) {
        // Headers are cleared and rebuilt on each call, so length, date and host always match the
        // current file and token.
        mHead.clear();
        mHead.put("Content-Length", String.valueOf(new File(mUploadBeanList.get(0).getFilePath()).length()));
        mHead.put("Date", new Date().toGMTString());
        mHead.put("Host", Uri.parse(token.getBaseUrl()).getHost());
    }
}
