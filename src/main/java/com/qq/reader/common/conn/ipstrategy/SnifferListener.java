/*
 * Handles the result of a sniffing network task: a connection error and received data are treated
 * alike, each passing false to OnlineServerSniffer.updateSniffing and writing a debug log line
 * tagged "OnlineServerSniffer".
 */
package com.qq.reader.common.conn.ipstrategy;

import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

class SnifferListener implements ReaderJSONNetTaskListener
{

    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception e) {
        OnlineServerSniffer.updateSniffing(false);
        Logger.d("OnlineServerSniffer", "sniffer fail", true);
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String data, long time) {
        Logger.d("OnlineServerSniffer", "sniffer ok", true);
        OnlineServerSniffer.updateSniffing(false);
    }
}
