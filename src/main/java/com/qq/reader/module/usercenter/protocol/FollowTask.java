/*
 * Sets the address of the follow request for one id; the listener given to the base JSON task
 * receives the answer.
 */
package com.qq.reader.module.usercenter.protocol;

import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 追更
 */
public class FollowTask extends ReaderProtocolJSONTask {

    public FollowTask(ReaderJSONNetTaskListener tasklistener, String id, String where) {
        super(tasklistener);
        mUrl = OldServerUrl.FollowUrl.FOLLOW + "id=" + id;
        // The where value is appended as type only when present. For example, id "42" with where
        // "shelf" gives FOLLOW + "id=42&type=shelf"; null or empty adds nothing.
        if (!TextUtils.isEmpty(where)) {
            mUrl += "&type=" + where;
        }
    }
}
