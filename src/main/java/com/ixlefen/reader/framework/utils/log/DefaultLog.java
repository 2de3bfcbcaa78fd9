/*
 * Writes each call to android.util.Log at the matching level, but only while
 * YWReaderDebug.logEnabled is true; otherwise every call returns without output. The flag is read
 * on each call, so toggling it takes effect at once.
 */
package com.ixlefen.reader.framework.utils.log;

import android.util.Log;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.YWReaderDebug;

public class DefaultLog implements ILog {

  @Override
  public void exception(@NonNull String tag, @NonNull Throwable e) {
    if (YWReaderDebug.logEnabled) {
      // The throwable's toString becomes the message, and passing the throwable adds its stack
      // trace.
      Log.e(tag, e.toString(), e);
    }
  }

  @Override
  public void d(@NonNull String tag, @NonNull String msg) {
    if (YWReaderDebug.logEnabled) {
      Log.d(tag, msg);
    }
  }

  @Override
  public void e(@NonNull String tag, @NonNull String msg) {
    if (YWReaderDebug.logEnabled) {
      Log.e(tag, msg);
    }
  }

  @Override
  public void i(@NonNull String tag, @NonNull String msg) {
    if (YWReaderDebug.logEnabled) {
      Log.i(tag, msg);
    }
  }

  @Override
  public void w(@NonNull String tag, @NonNull String msg) {
    if (YWReaderDebug.logEnabled) {
      Log.w(tag, msg);
    }
  }
}
