/*
 * Sends one batch of issue text to the log server as a URL-encoded form POST. The constructor
 * fixes the target URL from ServerUrlConstants, and the overrides supply the body, method and
 * content type for the APMProtocalTask request.
 */
package com.qq.reader.apm.async.task.sub;

import android.content.Context;

import com.qq.reader.apm.async.listener.APMProtocalTaskListener;
import com.qq.reader.apm.async.task.basic.APMProtocalTask;
import com.qq.reader.apm.constants.ServerUrlConstants;
import com.qq.reader.apm.log.YAPMLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReportIssueTask extends APMProtocalTask {

    private String issueContent;

    public ReportIssueTask(Context context, APMProtocalTaskListener listener, String issueString) {
        super(context, listener);
        issueContent = issueString;
        this.setUrl(ServerUrlConstants.logServerUrl);
    }

    @Override
    protected String getRequestBody() {
        try {
            // Percent-encodes the text so that an '&' or '=' inside it cannot split the form
            // fields. If UTF-8 is reported as unsupported, the text is left as it was.
            issueContent = URLEncoder.encode(issueContent, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        YAPMLog.debug("ReportIssueTask","getRequestContent() issuestring:" + issueContent);
        // Example: the text a&b becomes the body source=android&log=a%26b.
        return "source=android&log=" + issueContent;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    protected String getContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }
}
