/*
 * Network task that sends the paragraph comment border list request by pointing the inherited JSON
 * protocol task at paraComment/bOrderList under the base server URL.
 */
package com.qq.reader.common.readertask;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ParagraphCommentBorderListTask extends ReaderProtocolJSONTask {
    public ParagraphCommentBorderListTask(ReaderJSONNetTaskListener taskNetTaskListener) {
        super(taskNetTaskListener);
        this.mUrl = OldServerUrl.BASE_URL + "paraComment/bOrderList";
    }
}
