/*
 * Sends a reward of the given amount to a book list, requiring login, with the list id and amount
 * in the query string.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

public class BookListToRewardTask extends ReaderProtocolJSONTask {
    public BookListToRewardTask(long bookListId, int money, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.BookListUrl.REWARD_URL + "bsid=" + bookListId + "&reward=" + money;
    }

    /**
     * No super call here or below, so these replace the base reporting; failure is logged under
     * event_book_list_reward on the first error, not the final one.
     */
    @Override
    protected void reportFirstTimeErrorToRDM(Exception e) {
        RDM.stat("event_book_list_reward", false, getTaskExecTime(), 0, null,
                ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean useCache) {
        RDM.stat("event_book_list_reward", true, getTaskExecTime(), 0, null,
                ReaderApplication.getApplicationImp());
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
