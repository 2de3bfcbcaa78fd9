/*
 * JSON protocol task that casts a PK vote by requesting secondpage/pkvote on the second base URL,
 * with the vote type and PK id in the query.
 */
package com.qq.reader.common.readertask;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class PkVoteTask extends ReaderProtocolJSONTask {
        public PkVoteTask(String rankId, int type, ReaderJSONNetTaskListener listener) {
                super(listener);
                // The query string is built by concatenation, so type 2 and rankId "abc" produce
                // "secondpage/pkvote?type=2&pkId=abc" after the base URL.
                this.mUrl = OldServerUrl.SECOND_BASE_URL + "secondpage/pkvote?type=" + type + "&pkId=" + rankId;
        }
}
