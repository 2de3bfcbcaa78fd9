/*
 * Protocol task that POSTs a caller-supplied string body as application/octet-stream to the
 * exception upload URL, with results going to the listener passed to the constructor.
 */
package com.qq.reader.common.exception;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ordinal.ReaderNetTaskListener;

public class UploadExceptionTask  extends ReaderProtocolTask {
    private String mBody;
    public UploadExceptionTask(ReaderNetTaskListener readerNetTaskListener,String body) {
        super(readerNetTaskListener);
        // The target is fixed here through the inherited mUrl field, so callers choose only the
        // body.
        mUrl = OldServerUrl.EXCEPTION_UPLOAD_URL;
        mBody = body;
    }

    @Override
    public String getRequestContent(){
        return mBody;
    }

    @Override
    public String getContentType(){
        return "application/octet-stream";
    }

    @Override
    public String getRequestMethod(){
        return  "POST";
    }

}
