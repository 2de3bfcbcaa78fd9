package com.qq.reader.wxtts.log;

/**
 * 日志输出接口
 *
 */
public interface ILogger {
    /**
     * 调试信息
     * @param tag  调试的tag
     * @param msg  调试的信息
     */
    void d(String tag, String msg);

    /**
     * 错误信息
     * @param tag 错误的tag
     * @param msg 错误的信息
     */
    void e(String tag, String msg);

    /**
     * 信息
     * @param tag
     * @param msg
     */
    void i(String tag, String msg);

    /**
     * 告警信息
     * @param tag
     * @param msg
     */
    void w(String tag, String msg);
}
