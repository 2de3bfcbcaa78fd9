/*
 * Sends a chapter feedback report as a JSON POST body to the feedback URL, then records the
 * outcome in RDM stats under event_chapter_user_feed_back. The body is the given JSONObject,
 * serialized only when the content is requested. Fields added to it before sending are therefore
 * included.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolPostGzipJSONTask;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChapterUserFeedBackTask extends ReaderProtocolPostGzipJSONTask {

    private JSONObject mJsonObject;

    public ChapterUserFeedBackTask(ReaderJSONNetTaskListener listener, JSONObject jsonObject) {
        super(listener);
        mJsonObject = jsonObject;
        mUrl = OldServerUrl.CHAPTER_USER_FEEDBACK_URL;
    }

    @Override
    protected boolean interuptNoConn() {
        return true;
    }

    @Override
    public String getRequestContent() {
        // Serializes the stored object on each call.
        return mJsonObject.toString();
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    protected void reportSuccessToRDM(boolean isSuccess) {
        // The event is logged with success true whatever isSuccess holds.
        RDM.stat("event_chapter_user_feed_back", true, 0, 0, null, false, true, ReaderApplication.getApplicationImp().getApplicationContext());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isTextError, Exception e) {
        Map<String, String> map = new HashMap<>();
        // When an exception is present, its string form and message go into the stat map.
        // Otherwise an empty map is sent with the failure event.
        if (e != null) {
            map.put("Exception", e.toString() + " || " + e.getMessage());
        }

        RDM.stat("event_chapter_user_feed_back", false, 0, 0, map, true, true, ReaderApplication.getApplicationImp().getApplicationContext());
    }
}
