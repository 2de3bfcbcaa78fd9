/*
 * Static facade: each method prepends YWReaderConstants.logTagPrefix to the tag and forwards the
 * call to a single shared ILog, which starts as a DefaultLog.
 */
package com.ixlefen.reader.framework.utils.log;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.constants.YWReaderConstants;

/**
 * 日志管理器，为 tag 加上统一前缀后交给 ILog 输出
 */
public class Logger {

  private static ILog logger = new DefaultLog();

  public static void debug(String tag, String msg) {
    String newTag = YWReaderConstants.logTagPrefix + tag;
    logger.d(newTag, msg);
  }

  public static void error(String tag, String msg) {
    String newTag = YWReaderConstants.logTagPrefix + tag;
    logger.e(newTag, msg);
  }

  public static void exception(String tag, Throwable e) {
    String newTag = YWReaderConstants.logTagPrefix + tag;
    logger.exception(newTag, e);
  }

  public static void info(String tag, String msg) {
    String newTag = YWReaderConstants.logTagPrefix + tag;
    logger.i(newTag, msg);
  }

  /**
   * Replaces the sink for every caller in the process; messages logged afterwards, from any class,
   * go to the new one.
   */
  public static void setLogger(@NonNull ILog logger) {
    Logger.logger = logger;
  }

  public static void warn(String tag, String msg) {
    String newTag = YWReaderConstants.logTagPrefix + tag;
    logger.w(newTag, msg);
  }
}
