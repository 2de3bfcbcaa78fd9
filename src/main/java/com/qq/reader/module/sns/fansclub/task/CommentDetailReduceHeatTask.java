/*
 * Builds the query URL for the bookComment/reduceHeat endpoint in the constructor and stores it in
 * the inherited mUrl. The listener is handed to the superclass.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 降低热度
 * orig==true: op=1，否则 op=0
 */

public class CommentDetailReduceHeatTask extends ReaderProtocolJSONTask {

    public CommentDetailReduceHeatTask(boolean orig, String bid, String cid, int ctype, ReaderJSONNetTaskListener listener) {
        super(listener);

        // The orig flag only chooses op=1 or op=0. Here bid arrives as a String rather than a long
        // and is appended exactly as given.
        if (orig) {
            mUrl = OldServerUrl.BASE_URL + "nativepage/bookComment/reduceHeat?op=1" + "&bid=" + bid + "&ctype=" + ctype + "&cid=" + cid + "";
        } else {
            mUrl = OldServerUrl.BASE_URL + "nativepage/bookComment/reduceHeat?op=0" + "&bid=" + bid + "&ctype=" + ctype + "&cid=" + cid + "";
        }
    }
}
