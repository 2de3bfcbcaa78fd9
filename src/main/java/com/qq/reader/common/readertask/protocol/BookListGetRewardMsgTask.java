/*
 * Fetches reward messages for a book list and logs each outcome under
 * event_book_list_get_reward_msg. Unlike the detail task, these overrides do not call super, so
 * they replace the base reporting, and a failure is logged on the first error rather than the
 * final one.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

public class BookListGetRewardMsgTask extends ReaderProtocolJSONTask {
    public BookListGetRewardMsgTask(long bookListId, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.BookListUrl.GET_REWARD_MSG_URL + "bsid=" + bookListId;
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception e) {
        RDM.stat("event_book_list_get_reward_msg", false, getTaskExecTime(), 0, null,
                ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean useCache) {
        RDM.stat("event_book_list_get_reward_msg", true, getTaskExecTime(), 0, null,
                ReaderApplication.getApplicationImp());
    }
}
