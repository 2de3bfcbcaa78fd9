/*
 * Pluggable log sink with one method per level, each taking a tag and a message.
 */
package com.xx.reader.worldnews;

/**
 * 日志接口
 */
public interface ILog {
    void debug(String tag, String message);

    void error(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);
}
