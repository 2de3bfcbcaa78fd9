/*
 * Sets the address of the unfollow request for one id, with the same query shape as FollowTask but
 * the UNFOLLOW base address.
 */
package com.qq.reader.module.usercenter.protocol;

import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 取消追更
 */
public class UnFollowTask extends ReaderProtocolJSONTask {

    public UnFollowTask(ReaderJSONNetTaskListener tasklistener, String id, String where) {
        super(tasklistener);
        mUrl = OldServerUrl.FollowUrl.UNFOLLOW + "id=" + id;
        // A type parameter is added only for a non-empty where; null or "" leaves just the id.
        if (!TextUtils.isEmpty(where)) {
            mUrl += "&type=" + where;
        }
    }
}
