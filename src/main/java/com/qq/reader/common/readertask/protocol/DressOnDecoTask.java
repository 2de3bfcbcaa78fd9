/*
 * Sends a dress request for a decoration type. The first constructor sends the type alone; the
 * second also sends a decoration id and an isUsing flag.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class DressOnDecoTask extends ReaderProtocolJSONTask {
    public DressOnDecoTask(ReaderJSONNetTaskListener readerNetTaskListener, int decoType) {
        super(readerNetTaskListener);
        this.mUrl = OldServerUrl.DRESS_ON_DECO_URL + "dressType=" + decoType;
    }

    /**
     * Example: type 2, id 15, isUsing 1 appends dressType=2&dressId=15&isUsing=1.
     */
    public DressOnDecoTask(ReaderJSONNetTaskListener readerNetTaskListener, int decoType, int id, int isUsing) {
        super(readerNetTaskListener);
        this.mUrl = OldServerUrl.DRESS_ON_DECO_URL + "dressType=" + decoType + "&dressId=" + id + "&isUsing=" + isUsing;
    }
}
