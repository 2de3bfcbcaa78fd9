/*
 * Host-supplied logging hook; each call passes a tag, a message and a needSave flag.
 */
package com.xx.pay.payinject;

/**
 * @Description: 打印日志
 */
public interface ILogger {
  void printLog(String tag,String msg, boolean needSave);
  void printError(String tag,String msg, boolean needSave);
}
