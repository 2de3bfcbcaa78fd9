/*
 * Opens the reader activity, with the start parameters passed as a serializable extra under
 * bundle_key_start_params. When the parameters carry a book id, it then reports the current time
 * for that book to the bookshelf service so the shelf can sort by it. A call with a null context
 * or null params does nothing.
 */
package com.xx.reader.read;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.xx.reader.bookshelf.api.IBookshelfApi;
import com.xx.reader.read.ui.ReaderActivity;
import com.xx.reader.reader.api.IReaderApi;
import com.xx.reader.reader.api.StartParams;
import com.ixlefen.component.router.YWRouter;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/reader/api")
public class ReaderImpl implements IReaderApi {
  @Override
  public void startReader(Context context, StartParams params) {
    if (context != null && params != null) {
      Intent intent = new Intent(context, ReaderActivity.class);

      Bundle bundle = new Bundle();
      bundle.putSerializable("bundle_key_start_params", params);

      intent.putExtras(bundle);

      if (params.getClearTop()) {
        // setFlags replaces all existing flags; NEW_TASK is added afterwards, so both can end up
        // set.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      }

      if (context instanceof ContextWrapper) {
        // Activities are ContextWrappers too, so this adds NEW_TASK for activity contexts as well
        // as application contexts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      context.startActivity(intent);

      Long bookId = params.getBookId();
      if (bookId != null) {
        // 跳转阅读器后，更新书籍时间戳，以便在"书架"排序
        Map<Long, Long> map = new HashMap<>();
        // Maps the book id to the current time in milliseconds.
        map.put(bookId, System.currentTimeMillis());
        YWRouter.getProviderByPath("/bookshelf/api", IBookshelfApi.class).updateReadProgress(map);
      }
    }
  }

  @Override
  public void init(Context context) {

  }
}
