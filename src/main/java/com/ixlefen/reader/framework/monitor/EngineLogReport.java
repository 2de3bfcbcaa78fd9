/*
 * Keeps one eagerly created YWLogReporter and hands each event message to it, then also writes the
 * message to the local Logger. If creating the reporter throws anything, the error is only printed
 * and the field stays null. From then on report2 logs locally only.
 */
package com.ixlefen.reader.framework.monitor;

import com.ixlefen.logreporter.YWLogMessage;
import com.ixlefen.logreporter.YWLogReporter;
import com.ixlefen.reader.framework.utils.log.Logger;

public class EngineLogReport {
  private Object reporter;

  private EngineLogReport() {
    try {
      reporter = new YWLogReporter(
              "readnano_engine",
              "1.10.0-xx-12");
      Logger.info("ENGINE_LOG", "ENGINE_BUILD_VERSION_NAME = 1.10.0-xx-12, ENGINE_BUILD_VERSION = cf0c4b04c");
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private static final EngineLogReport instance = new EngineLogReport();

  public static EngineLogReport getInstance() {
    return instance;
  }

  /**
   * 打点上报2
   *
   * @param message 上报的消息
   */
  public void report2(YWLogMessage message) {
    // The field is declared as Object, so the instanceof check guards the cast. A null field fails
    // that check too, and the message still reaches the local log below.
    if (reporter != null && reporter instanceof YWLogReporter) {
      ((YWLogReporter) reporter).report(message);
    }
    Logger.info("EngineLogReport", message.toString());
  }

}
