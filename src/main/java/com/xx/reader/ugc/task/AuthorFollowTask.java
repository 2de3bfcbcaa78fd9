/*
 * Sends a follow action for a user as a GET request. The constructor puts uguid and actionType
 * into the query string of the follow-action URL, and the two overrides fix the method and a JSON
 * content type.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class AuthorFollowTask extends ReaderProtocolJSONTask {

    public AuthorFollowTask(String uguid, String actionType, ReaderJSONNetTaskListener callback) {
        super(callback);
        mUrl = ServerUrl.BookClubCircle.followActionUrl + "?uguid=" + uguid + "&actionType=" + actionType;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }
}
