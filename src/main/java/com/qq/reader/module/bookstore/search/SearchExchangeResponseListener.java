/*
 * Updates the shared helper when a protocol task finishes. On a connection error it clears the
 * card and sets requestId to -1; on received data it clears the card whenever snapshotId no longer
 * equals requestId.
 */
package com.qq.reader.module.bookstore.search;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

class SearchExchangeResponseListener implements ReaderJSONNetTaskListener {
  int snapshotId;
  SearchExchangeHelper helper;
  
  @Override
  public void onConnectionError(ReaderProtocolTask task, Exception e) {
    this.helper.card = null;
    this.helper.requestId = -1;
  }
  
  @Override
  public void onConnectionRecieveData(ReaderProtocolTask task, String data, long extra) {
    // 返回的数据与最新的请求对应不上时丢弃
    if (this.snapshotId != this.helper.requestId)
      this.helper.card = null; 
  }
}
