/*
 * Sends a refusal for an audio question as a POST whose JSON body is built when the request
 * content is read, not in the constructor.
 */
package com.qq.reader.common.readertask.protocol;

import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.login.LoginManager;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

public class AudioQuestionRefuseTask extends ReaderProtocolJSONTask {
    String content;
    String qid;

    public AudioQuestionRefuseTask(String content, String qid, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.content = content;
        this.qid = qid;
        mUrl = OldServerUrl.AUDIO_QUESTION_REFUSE_URL;
    }

    @Override
    protected String getRequestContent() {
        JSONObject json = new JSONObject();
        try {
            // Status goes out as the string "3", unlike the "4" sent by the report task.
            json.put("status", "3");
            json.put("qid", qid);
            json.put("authorId",
                     String.valueOf(LoginManager.getLoginUser().getUserId()));
            // A null or empty reason leaves refusalReason out of the body entirely.
            if (!TextUtils.isEmpty(content)) {
                json.put("refusalReason", content);
            }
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
