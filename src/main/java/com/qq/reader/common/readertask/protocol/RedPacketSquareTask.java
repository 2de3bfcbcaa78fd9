/*
 * Builds a red-packet square request from an operation code and a red-packet id, which are sent as
 * the op and rid query values.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class RedPacketSquareTask extends ReaderProtocolJSONTask {
    public RedPacketSquareTask(ReaderJSONNetTaskListener listener, int op, long rid) {
        super(listener);
        // Example: op 2 and rid 15 give RED_PACKET_SQUARE_URL?op=2&rid=15.
        mUrl = OldServerUrl.RedPacketUrl.RED_PACKET_SQUARE_URL + "?" + "op=" + op
                + "&rid=" + rid ;
    }
}
