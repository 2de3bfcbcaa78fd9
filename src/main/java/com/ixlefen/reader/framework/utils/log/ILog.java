/*
 * Logging sink with one method per level plus one for throwables; Logger forwards all of its calls
 * to one.
 */
package com.ixlefen.reader.framework.utils.log;

import androidx.annotation.NonNull;

public interface ILog {

  void exception(@NonNull String tag, @NonNull Throwable e);

  void d(@NonNull String tag, @NonNull String msg);

  void e(@NonNull String tag, @NonNull String msg);

  void i(@NonNull String tag, @NonNull String msg);

  void w(@NonNull String tag, @NonNull String msg);
}
