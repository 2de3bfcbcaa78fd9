/*
 * Listens for the chapter-list request of the book held by chapterHandle and passes the response
 * straight to handleChapterData. On an error it sends the book's registered handler the same
 * failure codes that handleChapterData uses, then removes the book from runningIds.
 */
package com.qq.reader.module.bookchapter.local;

import android.os.Handler;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

class LocalChapterHandle$2 implements ReaderJSONNetTaskListener {
  LocalChapterHandle chapterHandle;

  @Override
  public void onConnectionError(ReaderProtocolTask task, Exception e) {
    // Removing the handler, rather than only reading it, means each registration receives at most
    // one message.
    final Handler h = LocalChapterHandle.handlers.remove(chapterHandle.onlineTag.getId());
    if (null != h) {
      if (task.getTid() == -100) {
        h.sendEmptyMessage(21013);
      } else {
        h.sendEmptyMessage(21105);
      }
    }
    LocalChapterHandle.runningIds.remove(chapterHandle.onlineTag.getId());
  }

  @Override
  public void onConnectionRecieveData(ReaderProtocolTask task, String jsonString,
      long taskBackCookie) {
    chapterHandle.handleChapterData(task, jsonString);
  }

}
