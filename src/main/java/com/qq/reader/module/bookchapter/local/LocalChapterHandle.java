/*
 * Keeps shared, synchronized registries of the books whose chapter lists are being fetched and of
 * the Handler waiting for each, keyed by book id. handleChapterData parses the response through
 * bookOperator. If a handler is registered, it removes that handler from the registry and sends it
 * one result message, choosing the code by the outcome and by whether the task's tid is -100. It
 * then drops the book from runningIds.
 */
package com.qq.reader.module.bookchapter.local;

import android.os.Handler;
import android.os.Message;

import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.online.OnlineBookOperator;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LocalChapterHandle {
  /**
   * 处理中的书Id集合
   */
  static Set<String> runningIds = Collections.synchronizedSet(new HashSet<String>());

  /**
   * 处理中的书Handler集合，key为bookId
   */
  static Map<String, Handler> handlers = Collections.synchronizedMap(new HashMap<String, Handler>());
  OnlineTag onlineTag;
  OnlineBookOperator bookOperator;
  Handler handler;

  final void handleChapterData(ReaderProtocolTask task, String data) {
    try {
      int code = bookOperator.parseChapterJson(data);
      if (code < 0) {
        final Handler h = handlers.remove(onlineTag.getId());
        if (null != h) {
          if (task.getTid() == -100) {
            h.sendEmptyMessage(21013);
          } else {
            h.sendEmptyMessage(21105);
          }
        }
      } else {
        final Handler h = handlers.remove(onlineTag.getId());
        if (null != h) {
          // On success the message carries bookOperator as obj, with code 21012 when the task's
          // tid is -100 and 21104 otherwise; the failure branches send 21013 or 21105 with no
          // payload.
          final Message msg = Message.obtain();
          if (task.getTid() == -100) {
            msg.what = 21012;
          } else {
            msg.what = 21104;
          }
          msg.obj = bookOperator;
          h.sendMessage(msg);
        }
      }
    } catch (Exception e) {
      Handler h = handlers.remove(onlineTag.getId());
      if (null != h) {
        if (task.getTid() == -100) {
          h.sendEmptyMessage(21013);
        } else {
          h.sendEmptyMessage(21105);
        }
      }
      e.printStackTrace();
    }
    // Reached after both the normal path and the caught-exception path, so the book leaves
    // runningIds either way.
    runningIds.remove(onlineTag.getId());

  }

}
