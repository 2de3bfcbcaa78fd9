/*
 * Builds the query URL for the bookComment/top endpoint in the constructor and stores it in the
 * inherited mUrl. The listener is handed to the superclass.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 热评置顶接口入参
 * isTop==true(置顶)入参：op=1&bid=bid&ctype=ctype&cid=cid
 * isTop==false(取消置顶)入参：op=2&bid=bid&ctype=ctype&cid=cid
 */

public class CommentDetailHotSetTopTask extends ReaderProtocolJSONTask {

    public CommentDetailHotSetTopTask(ReaderJSONNetTaskListener listener, String cid, long bid, int ctype, boolean isTop) {
        super(listener);
        // Only op differs between the branches, with bid, ctype and cid following in the same
        // order. For example, isTop=false, bid=7, ctype=0, cid="a" gives
        // ...top?op=2&bid=7&ctype=0&cid=a.
        if(isTop) {
            mUrl = OldServerUrl.BASE_URL + "nativepage/bookComment/top?op=1" + "&bid=" + bid + "&ctype=" + ctype + "&cid=" + cid;
        }else {
            mUrl = OldServerUrl.BASE_URL + "nativepage/bookComment/top?op=2" + "&bid=" + bid + "&ctype=" + ctype + "&cid=" + cid + "";
        }
    }
}
