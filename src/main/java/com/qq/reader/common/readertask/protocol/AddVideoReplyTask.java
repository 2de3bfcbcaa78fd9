/*
 * Posts a reply to a video comment as a gzip JSON POST that requires login. The constructor puts
 * every reply field into the query string and also wraps the content as the body. The task key is
 * the URL plus the body, so setRequest changes both what is sent and how duplicates are detected.
 * Another task counts as the same kind only when it is a PostTopicTask with an equal URL.
 */
package com.qq.reader.common.readertask.protocol;

import android.net.Uri;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolPostGzipJSONTask;
import com.ixlefen.component.task.ReaderTask;

public class AddVideoReplyTask extends ReaderProtocolPostGzipJSONTask {
    public AddVideoReplyTask(int ctype, String replyid, int replytype, String commentid, String replyuid, String videoId, String content, String signal) {
        mUrl = OldServerUrl.BASE_SERVER_URL + "video/comment/replay?ctype=" + ctype + "&replyid=" + replyid + "&replytype="
                + replytype + "&commentid=" + commentid + "&replyuid=" + replyuid + "&videoId=" + videoId + "&content="
                + Uri.encode(content) + "&signal=" + signal;
        mRequest = wrapJsonData(content);
        setFailedType(1);
    }

    public void setRequest(String mRequest) {
        this.mRequest = mRequest;
    }

    @Override
    public String generateTaskKey() {
        return mUrl + mRequest;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    @Override
    public boolean isSameKindofTask(ReaderTask readerTask) {
        if (!(readerTask instanceof PostTopicTask)) {
            return false;
        }
        return (mUrl != null) && mUrl.equals(((PostTopicTask) readerTask).getUrl());
    }
}
