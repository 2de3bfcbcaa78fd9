/*
 * Submits a new paid audio question to an author. The constructor keeps the description, price,
 * author id and book id as fields. getRequestContent then turns these fields into a JSON body,
 * which is sent by POST to the quiz URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AudioQuestionQuizTask extends ReaderProtocolJSONTask {
    String authorId;
    long bid;
    String price;
    String content;

    public AudioQuestionQuizTask(String qdescription, int price, long authorId, long bid, ReaderJSONNetTaskListener callback) {
        super(callback);
        content = qdescription;
        this.authorId = String.valueOf(authorId);
        this.price = String.valueOf(price);
        this.bid = bid;
        mUrl = OldServerUrl.AUDIO_QUESTION_QUIZ_URL;
    }

    @Override
    protected String getRequestContent() {
        JSONObject request = new JSONObject();
        try {
            request.put("authorId", authorId);
            // The description is URL-encoded before it goes into the JSON. Price and authorId are
            // sent as strings, and userType is always "0".
            request.put("questionDescription", URLEncoder.encode(content));
            request.put("price", price);
            request.put("userType", "0");
            // A bid of zero leaves the bid key out of the body entirely.
            if (bid != 0) {
                request.put("bid", bid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request.toString();
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
