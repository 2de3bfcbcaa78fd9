/*
 * Uploads a new user icon. The request body is the raw content of the first file in the upload
 * list, and the headers say octet-stream and carry that file's length. Only the first
 * UploadFileData is used; with a null or empty list the body is null.
 */
package com.qq.reader.module.usercenter.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderUploadTask;
import com.ixlefen.component.businesstask.ordinal.ReaderUploadTaskListener;
import com.ixlefen.component.businesstask.ordinal.UploadFileData;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UserIconUploadTask extends ReaderUploadTask {
    public UserIconUploadTask(List<UploadFileData> fileData, ReaderUploadTaskListener tasklistener) {
        super(fileData, tasklistener);
        setUrl(OldServerUrl.UPLOAD_USER_ICON);
    }

    @Override
    protected RequestBody getRequestBody() {
        RequestBody body = null;
        if (mUploadBeanList != null) {
            if (mUploadBeanList.size() > 0) {
                UploadFileData fileData = mUploadBeanList.get(0);
                // The body's media type comes from the file data's own mime type, while
                // refreshHeader sets the Content-Type header to octet-stream.
                body = RequestBody.create(MediaType.parse(fileData.getMimeType()), new File(fileData.getFilePath()));
            }
        }
        return body;
    }

    @Override
    protected void refreshHeader(HashMap<String, String> httpRequestHeaderMap) {
        // The base headers go in first, so the put below replaces any Content-Type they hold.
        super.refreshHeader(httpRequestHeaderMap);
        httpRequestHeaderMap.put("Content-Type", "application/octet-stream");
        if (mUploadBeanList != null) {
            if (mUploadBeanList.size() > 0) {
                UploadFileData fileData = mUploadBeanList.get(0);
                // The size in bytes as text, e.g. "2048" for a 2 KB file, goes under the key
                // shown; File.length() gives 0 for a missing file.
                httpRequestHeaderMap.put("application/octet-stream", String.valueOf(new File(fileData.getFilePath()).length()));
            }
        }
    }


}
