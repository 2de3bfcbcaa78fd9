/*
 * Builds the request that puts on a card-face dress by id. The code appends dressId=<id> to the
 * base URL and adds no ? or & of its own, so the base constant has to end with one.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ReaderCardFaceDressOnTask extends ReaderProtocolJSONTask {

    public ReaderCardFaceDressOnTask(int dressId, ReaderJSONNetTaskListener listener){
        super(listener);
        mUrl = new StringBuilder(
                OldServerUrl.MonthAreaUrl.CARD_FACE_DRESS_ON_URL)
                .append("dressId=")
                .append(String.valueOf(dressId)).toString();
    }
}
