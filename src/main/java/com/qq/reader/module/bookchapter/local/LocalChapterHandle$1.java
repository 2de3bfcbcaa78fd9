/*
 * Wraps a delegate listener for a chapter-directory request made on behalf of a
 * LocalChapterHandle. An error, or a response that parses with a negative code, sends message
 * 21013 to the handle's handler if it has one. Only a response that parses with a non-negative
 * code reaches the delegate's data callback. Both delegate and chapterHandle must be set before
 * any callback arrives.
 */
package com.qq.reader.module.bookchapter.local;

import android.os.Handler;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

/**
 * 接收到章节目录后处理目录数据的监听回调
 */
class LocalChapterHandle$1 implements ReaderJSONNetTaskListener {
  ReaderJSONNetTaskListener delegate;
  LocalChapterHandle chapterHandle;

  @Override
  public void onConnectionError(ReaderProtocolTask task, Exception e) {
    if (null != chapterHandle.handler) {
      chapterHandle.handler.sendEmptyMessage(21013);
    }
    delegate.onConnectionError(task, e);// 这个delegate将接管处理错误
  }

  @Override
  public void onConnectionRecieveData(ReaderProtocolTask task, String jsonString,
      long taskBackCookie) {
    final Handler h = chapterHandle.handler;
    try {
      int code = chapterHandle.bookOperator.parseChapterJson(jsonString);// 获取并处理目录数据
      if (code < 0) {
        if (null != h) {
          h.sendEmptyMessage(21013);
        }
      } else {
        delegate.onConnectionRecieveData(task, jsonString, taskBackCookie);// 获取到数据之后交给
                                                                           // delegate接管数据
      }
    } catch (Exception e) {
      if (null != h) {
        h.sendEmptyMessage(21013);
      }
      e.printStackTrace();
    }
  }
}
