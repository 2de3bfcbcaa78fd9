/*
 * Reports an audio question as a POST, building a JSON body from the stored reason code, the
 * question id, the logged-in author's id and status "4" when the request content is read.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.login.LoginManager;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

public class AudioQuestionReportTask extends ReaderProtocolJSONTask {
    int reason;
    String qid;

    public AudioQuestionReportTask(int reason, String qid, ReaderJSONNetTaskListener listener) {
        super(listener);
        this.reason = reason;
        this.qid = qid;
        mUrl = OldServerUrl.AUDIO_QUESTION_REPORT_URL;
    }

    @Override
    protected String getRequestContent() {
        JSONObject json = new JSONObject();
        try {
            // The int reason goes out as a string, so 2 becomes "2".
            json.put("reportReason", String.valueOf(reason));
            json.put("authorId",
                     String.valueOf(LoginManager.getLoginUser().getUserId()));
            json.put("qid", qid);
            json.put("status", "4");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
